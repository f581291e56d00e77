/*
 * Static helpers that restyle dialogs, buttons and views at run time. Dialog buttons get colors
 * and touch listeners that swap in a shaded color while pressed. Dialog titles, dividers and list
 * selectors get a ColorMatrix filter. Dialog windows and views get bitmaps loaded from
 * IOIOScript.mainDir, tiled when the options ask for "repeat". Custom and toggle buttons become
 * StateListDrawables whose per-state LayerDrawables are recolored by applyButtonDrawable.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

public final class DialogStyles {

    /**
     * Colors arrive as long so that -1 can mean "keep the default"; a value above -1 is cast to
     * int and applied. Each of the three buttons is styled only if the dialog has it, and each
     * gets its own touch listener, which repeats the same -1 check.
     */
    public static void styleButtons(AlertDialog dialog, long buttonColor, long textColor) {
        // Computed even when buttonColor is -1; the listeners then never use it.
        final int pressedColor = FileUtils.shadeColor((int) buttonColor, 0.2f);

        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            if (buttonColor > -1)
                negativeButton.setBackgroundColor((int) buttonColor);
            if (textColor > -1)
                negativeButton.setTextColor((int) textColor);
            negativeButton.setOnTouchListener(new NegativeButtonTouchListener(buttonColor, pressedColor));
        }

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            if (buttonColor > -1)
                positiveButton.setBackgroundColor((int) buttonColor);
            if (textColor > -1)
                positiveButton.setTextColor((int) textColor);
            positiveButton.setOnTouchListener(new PositiveButtonTouchListener(buttonColor, pressedColor));
        }

        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            if (buttonColor > -1)
                neutralButton.setBackgroundColor((int) buttonColor);
            if (textColor > -1)
                neutralButton.setTextColor((int) textColor);
            neutralButton.setOnTouchListener(new NeutralButtonTouchListener(buttonColor, pressedColor));
        }
    }

    /**
     * Builds one filter and applies it to the title text paint, to a new gradient set as the title
     * divider background, and to the list selector when the dialog has a list.
     * ColorMatrices.create takes brightness, contrast, saturation and hue in that order, unlike
     * this method's parameters.
     */
    public static void styleDialog(AlertDialog dialog, Context context, int hue, int saturation, int brightness, int contrast) {
        ColorMatrix cm = ColorMatrices.create(brightness, contrast, saturation, hue);

        int title_id = context.getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView titleTxt = ((TextView) dialog.findViewById(title_id));
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        Paint p = titleTxt.getPaint();
        p.setColorFilter(f);

        int titleDivider_id = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View titleDivider = dialog.findViewById(titleDivider_id);

        // Both stops are the same fixed color, so the divider's visible color comes from the
        // filter.
        int[] colors = {0xFF33B5E5, 0xFF33B5E5};
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        d.setColorFilter(f);
        titleDivider.setBackgroundDrawable(d);

        ListView listView = dialog.getListView();
        if (listView != null) {
            listView.getSelector().setColorFilter(f);
        }
    }

    /**
     * The options check ignores case and matches "repeat" anywhere in the string; tiling repeats
     * the bitmap on both axes, otherwise the drawable is used as loaded. Any exception from
     * FileUtils.loadBitmapDrawable propagates.
     */
    public static void setDialogBackground(Context context, Dialog dialog, String fileName, String options) throws Exception {
        if (options.toLowerCase(Locale.ENGLISH).indexOf("repeat") >= 0) {
            BitmapDrawable background = FileUtils.loadBitmapDrawable(context, fileName, IOIOScript.mainDir);
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            dialog.getWindow().setBackgroundDrawable(background);
        } else {
            BitmapDrawable background = FileUtils.loadBitmapDrawable(context, fileName, IOIOScript.mainDir);
            dialog.getWindow().setBackgroundDrawable(background);
        }
    }

    /**
     * Recolors one button state in place. The layer list must hold a shadow at index 0 and a
     * GradientDrawable body at index 1, plus a GradientDrawable at index 2 when borderColor is
     * above -1. A cornerRadius or shadowStrength of -1 or lower, and a strokeWidth below 0, leave
     * that property as the resource defines it.
     */
    private static void applyButtonDrawable(Context context, LayerDrawable layers, int color1, int color2,
                                            float cornerRadius, int strokeColor, int strokeWidth, float shadowStrength, long borderColor, boolean pressed) {
        // mutate gives this layer list its own state, so recoloring it does not change other
        // drawables loaded from the same resource; the up and down instances in styleButton depend
        // on this.
        layers.mutate();

        if (pressed) {
            color1 = FileUtils.shadeColor(color1, 0.2f);
            color2 = FileUtils.shadeColor(color2, 0.2f);
        }

        // Alpha is shadowStrength scaled to 0–255, e.g. 0.5 gives 127; a pressed button hides its
        // shadow. Before Lollipop the shadow layer is left untouched.
        if ((shadowStrength > -1) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            Drawable dShadow = layers.getDrawable(0); // drop shadow

            if (pressed)
                dShadow.setAlpha(0);
            else
                dShadow.setAlpha((int) (shadowStrength * 255f));
        }

        // Two-color gradients need setColors, which exists from Jelly Bean on; older versions fall
        // back to a solid color1.
        GradientDrawable d = (GradientDrawable) layers.getDrawable(1);                     // main body
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            d.setColors(new int[]{color1, color2});
        else
            d.setColor(color1);

        if (cornerRadius > -1)
            d.setCornerRadius(FileUtils.dpToPx(cornerRadius, context));

        // Dash width and gap of 0 draw a solid stroke; the width, like the corner radius, is given
        // in dp and converted to pixels.
        if (strokeWidth >= 0)
            d.setStroke(FileUtils.dpToPx(strokeWidth, context), strokeColor, 0, 0);

        if (borderColor > -1) {
            GradientDrawable d2 = (GradientDrawable) layers.getDrawable(2);
            d2.setStroke(FileUtils.dpToPx(2, context), (int) borderColor);
        }
    }

    public static void styleButton(Context context, View view, int color1, int color2,
                                   float cornerRadius, int strokeColor, int strokeWidth, float shadowStrength) {

        // Before Lollipop, a shadowStrength below 0.5 selects the no-shadow layer lists. Otherwise
        // the pressed state also loads btn_cust_up, and only the pressed flag makes it differ.
        int up = shadowStrength < 0.5 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.drawable.btn_cust_up_noshadow : R.drawable.btn_cust_up;
        LayerDrawable ldUp = (LayerDrawable) context.getResources().getDrawable(up);
        applyButtonDrawable(context, ldUp, color1, color2, cornerRadius, strokeColor, strokeWidth, shadowStrength, -1, false);

        int down = shadowStrength < 0.5 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.drawable.btn_cust_down_noshadow : R.drawable.btn_cust_up;
        LayerDrawable ldDown = (LayerDrawable) context.getResources().getDrawable(down);
        applyButtonDrawable(context, ldDown, color1, color2, cornerRadius, strokeColor, strokeWidth, shadowStrength, -1, true);

        // A StateListDrawable uses the first entry that matches, so the empty state set must come
        // last as the fallback; added first it would match every state.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, ldDown);
        background.addState(new int[]{}, ldUp);

        view.setBackgroundDrawable(background);
    }

    /**
     * Like styleButton, with a third, checked state that also gets a 2dp border in borderColor,
     * converted by FileUtils.colorToLong before the -1 check.
     */
    public static void styleToggleButton(Context context, View view, int color1, int color2,
                                         float cornerRadius, int strokeColor, int strokeWidth, float shadowStrength,
                                         int borderColor) {

        int checked = shadowStrength < 0.5 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.drawable.btn_cust_toggle_checked_noshadow : R.drawable.btn_cust_toggle_checked;
        LayerDrawable ldChecked = (LayerDrawable) context.getResources().getDrawable(checked);
        applyButtonDrawable(context, ldChecked, color1, color2, cornerRadius, strokeColor, strokeWidth, shadowStrength, FileUtils.colorToLong(borderColor), false);

        int up = shadowStrength < 0.5 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.drawable.btn_cust_toggle_up_noshadow : R.drawable.btn_cust_toggle_up;
        LayerDrawable ldUp = (LayerDrawable) context.getResources().getDrawable(up);
        applyButtonDrawable(context, ldUp, color1, color2, cornerRadius, strokeColor, strokeWidth, shadowStrength, -1, false);

        int down = shadowStrength < 0.5 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.drawable.btn_cust_toggle_down_noshadow : R.drawable.btn_cust_toggle_down;
        LayerDrawable ldDown = (LayerDrawable) context.getResources().getDrawable(down);
        applyButtonDrawable(context, ldDown, color1, color2, cornerRadius, strokeColor, strokeWidth, shadowStrength, -1, true);

        // Checked comes before pressed, so a checked button keeps its checked look while pressed.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, ldChecked);
        background.addState(new int[]{android.R.attr.state_pressed}, ldDown);
        background.addState(new int[]{}, ldUp);

        view.setBackgroundDrawable(background);
    }

    public static void setViewBackground(Context context, View v, String fileName, String options) throws Exception {
        String resizeMethod = options.toLowerCase(Locale.ENGLISH);

        if (resizeMethod.indexOf("repeat") >= 0) {
            BitmapDrawable background = FileUtils.loadBitmapDrawable(context, fileName, IOIOScript.mainDir);
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            v.setBackgroundDrawable(background);
        } else {
            v.setBackgroundDrawable(FileUtils.loadBitmapDrawable(context, fileName, IOIOScript.mainDir));
        }
    }

    /**
     * Sets the width of each ancestor, from the immediate parent upward, and stops at the root or
     * at the first parent that is not a View. The starting view's own width is not changed, and
     * only the topmost view reached gets requestLayout.
     */
    public static void setParentWidth(View view, int width) {
        while (true) {
            final ViewParent parent = view.getParent();
            if (parent != null) {
                try {
                    view = (View) parent;
                } catch (ClassCastException e) {
                    break;
                }
                final ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
            }
            // Ends the walk at the root; without this check the loop would never exit once a view
            // has no parent.
            if (view.getParent() == null)
                break;
        }
        view.requestLayout();
    }
}
