/*
 * Wraps an Android Dialog built from R.layout.dialog for script code, with a FrameLayout content
 * area that addView and setContent fill. The constructor reads the options and a ColorTheme to set
 * cancelability, title, dimming, background and title colors. It also registers
 * DialogCancelListener, which reports a cancel through listener using dialogId and tag. show
 * applies the width mode set by setSize and the app-wide color scheme, and setSize may be called
 * before or after show.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

public final class StyledDialog implements IBase {

    IEvent listener;
    private Context context;
    private IOIOScript script;
    private String options;
    public String dialogId;
    private ColorTheme settings;
    private Dialog dialog;
    String tag;
    private boolean shown = false;
    private FrameLayout contentFrame;

    public StyledDialog(Context context, IEvent listener, String title, String options, ColorTheme settings) throws Exception {
        this.listener = listener;
        this.context = context;
        // The cast requires context to be an IOIOScript; any other Context throws
        // ClassCastException here.
        script = (IOIOScript) context;
        this.options = options.toLowerCase();
        this.settings = settings;

        boolean nocancel = this.options.indexOf("nocancel") >= 0;

        dialog = new Dialog(this.context, R.style.Dialog);
        if (nocancel) {
            dialog.setCancelable(false);
        }

        // The title is dropped for "notitle" or for a null or empty title. The window feature must
        // be requested before setContentView, because Android refuses it once content is set.
        if (this.options.contains("notitle") || title == null || title.length() == 0) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(R.layout.dialog);
        contentFrame = (FrameLayout) dialog.findViewById(R.id.dialog);

        dialog.setTitle(title);

        // Dimming is turned off when "nodim" is given or when settings.visible is false.
        boolean dim = settings.visible;

        boolean noDim = this.options.contains("nodim");
        if (noDim || (!dim))
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Background order: an image named by settings.fontName, with settings.text as its
        // options; else settings.textColor when above -1; else a fixed default color.
        if (settings.fontName != null)
            setBackgroundImage(settings.fontName, settings.text);
        else if (settings.textColor > -1)
            setBackgroundColor((int) settings.textColor);
        else
            setBackgroundColor(0xFF303030);

        if (!this.options.contains("notitle")) {
            // Title height is 1.2 times settings.textSize in settings.sizeUnit, e.g. 20 gives 24.
            if (this.settings.textSize > -1)
                setTitleHeight(this.settings.textSize * 1.2f, this.settings.sizeUnit);

            if (settings.accentColor > -1)
                setTitleColor((int) settings.accentColor);
            if (settings.linkColor > -1)
                setTitleDividerColor((int) settings.linkColor);
        }

        dialog.setOnCancelListener(new DialogCancelListener(this));
    }

    /**
     * Also sets 10dip side margins. The cast requires the framework title view to sit in a
     * LinearLayout.
     */
    private void setTitleHeight(float height, String units) {
        int title_id = context.getResources().getIdentifier("title", "id", "android");
        TextView titleTxt = ((TextView) dialog.findViewById(title_id));
        if (titleTxt != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTxt.getLayoutParams();

            params.setMargins((int) FileUtils.toScreenPixels(10, "dip"), 0, (int) FileUtils.toScreenPixels(10, "dip"), 0);

            params.height = (int) FileUtils.toScreenPixels(height, units);
            titleTxt.setLayoutParams(params);
        }
    }

    private void setTitleColor(int color) {
        int title_id = context.getResources().getIdentifier("title", "id", "android");
        TextView titleTxt = ((TextView) dialog.findViewById(title_id));
        if (titleTxt != null) {
            titleTxt.setTextColor(color);
        }
    }

    private void setTitleDividerColor(int color) {
        int title_id = context.getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = dialog.findViewById(title_id);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(color);
        }
    }

    @Override
    public final void SetId(String id) {
        dialogId = id;
    }

    /**
     * The content frame's ancestors are set to fill when setSize has run and to wrap content
     * otherwise, so the window layout from setSize governs the width. The global color scheme is
     * applied again on every show when AppConfig.theme has one.
     */
    public final void show() {
        dialog.show();
        if (sized)
            DialogStyles.setParentWidth(contentFrame, ViewGroup.LayoutParams.FILL_PARENT);
        else
            DialogStyles.setParentWidth(contentFrame, ViewGroup.LayoutParams.WRAP_CONTENT);

        ColorScheme cs = AppConfig.theme.colorScheme;
        if (cs != null)
            applyColorFilter(cs.hue, cs.saturation, cs.brightness, cs.contrast);

        shown = true;
    }

    private boolean sized = false;

    /**
     * Units containing "px" take width and height as pixels, truncated. Any other units take them
     * as fractions of the script view, e.g. 0.8 with viewWidth 1080 gives 864. Values of -1 or
     * lower pass through unchanged, and -1 reaches setLayout as MATCH_PARENT.
     */
    public final void setSize(float width, float height, String units) {
        if (units.toLowerCase(Locale.ENGLISH).contains("px")) {
            if (width > -1)
                width = (int) width;
            if (height > -1)
                height = (int) height;
        } else {
            if (width > -1)
                width = (int) (width * script.viewWidth);
            if (height > -1)
                height = (int) (height * script.viewHeight);
        }

        dialog.getWindow().setLayout((int) width, (int) height);
        // Before the first show, show applies this width mode instead.
        if (shown) {
            DialogStyles.setParentWidth(contentFrame, ViewGroup.LayoutParams.FILL_PARENT);
        }

        sized = true;
    }

    public final void setBackgroundColor(int color) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Like the title helpers, this skips the title or divider view when it is missing.
     */
    public final void applyColorFilter(int hue, int saturation, int brightness, int contrast) {
        // Works like DialogStyles.styleDialog, but finds the title and divider through the "title"
        // and "titleDivider" ids of the android package.
        ColorMatrix cm = ColorMatrices.create(brightness, contrast, saturation, hue);

        int title_id = context.getResources().getIdentifier("title", "id", "android");
        TextView titleTxt = ((TextView) dialog.findViewById(title_id));
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        if (titleTxt != null) {
            Paint p = titleTxt.getPaint();
            p.setColorFilter(f);
        }

        int titleDivider_id = context.getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = dialog.findViewById(titleDivider_id);

        int[] colors = {0xFF33B5E5, 0xFF33B5E5};
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        d.setColorFilter(f);
        if (titleDivider != null)
            titleDivider.setBackgroundDrawable(d);
    }

    public final void addView(ViewGroup view) {
        contentFrame.addView(view);
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setBackgroundImage(String fileName, String options) throws Exception {
        DialogStyles.setDialogBackground(context, dialog, fileName, options);
    }

    /**
     * hide only hides the window, so show can bring the same dialog back; dismiss removes it.
     */
    public final void hide() {
        dialog.hide();
    }

    public final void setContent(ViewGroup content) {
        IOIOScript.addLayoutChild(contentFrame, content, true);
    }

    public final void setTitle(String title) {
        dialog.setTitle(title);
    }

    public final void dismiss() {
        dialog.dismiss();
    }
}
