/*
 * Shows a non-cancelable Yes/No alert and reports the chosen button to a script callback. show()
 * creates and displays the dialog, then applies a ColorTheme and the app-wide margins. setSize,
 * setBackgroundColor, setPanelStyle and setMargins all act on the dialog created there, so they
 * need show() to have run first. onClick turns the pressed button into a call of the stored
 * callback with "Yes" or "No", casting the context to IOIOScript to run it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

public final class YesNoDialog implements DialogInterface.OnClickListener, IBase {

    private Context context;

    public YesNoDialog(Context owner) {
        context = owner;
    }

    @Override
    public final void SetId(String scriptId) {
    }

    @SuppressWarnings("deprecation")
    public final void setSize(float width, float height, String unit) {
        float w, h;
        // A unit containing "px" takes width and height as pixels. Any other unit takes them as
        // fractions of IOIOScript.viewWidth and viewHeight, so width 0.5 with a view width of 720
        // gives 360. A value of -1 or below selects WRAP_CONTENT.
        if (unit.toLowerCase(Locale.ENGLISH).contains("px")) {
            if (width > -1)
                w = (int) width;
            else
                w = WindowManager.LayoutParams.WRAP_CONTENT;

            if (height > -1)
                h = (int) height;
            else
                h = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            if (width > -1)
                w = (int) (width * IOIOScript.viewWidth);
            else
                w = WindowManager.LayoutParams.WRAP_CONTENT;

            if (height > -1)
                h = (int) (height * IOIOScript.viewHeight);
            else
                h = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialog.getWindow().setLayout((int) w, (int) h);
    }

    @SuppressWarnings("deprecation")
    public final void setBackgroundColor(int color) {
        // The dialog's own title, message and button panels are found by looking up their ids by
        // name at runtime, and each is cast to LinearLayout before it is given the same color.
        int id = context.getResources().getIdentifier("topPanel", "id", "android");
        LinearLayout panel = (LinearLayout) dialog.findViewById(id);
        panel.setBackgroundDrawable(new ColorDrawable(color));
        id = context.getResources().getIdentifier("contentPanel", "id", "android");
        panel = (LinearLayout) dialog.findViewById(id);
        panel.setBackgroundDrawable(new ColorDrawable(color));
        id = context.getResources().getIdentifier("buttonPanel", "id", "android");
        panel = (LinearLayout) dialog.findViewById(id);
        panel.setBackgroundDrawable(new ColorDrawable(color));
    }

    public final void setMargins(int left, int top, int right, int bottom) {
        DialogStyles.styleDialog(dialog, context, left, top, right, bottom);
    }

    public final void setCallback(String callback) {
        this.callback = callback;
    }

    @SuppressWarnings("deprecation")
    public final void setPanelStyle(String fileName, String options) throws Exception {
        // Uses the same three panels as setBackgroundColor, and each gets the background that
        // DialogStyles builds from the file and options.
        int id = context.getResources().getIdentifier("topPanel", "id", "android");
        LinearLayout p = (LinearLayout) dialog.findViewById(id);
        DialogStyles.setViewBackground(context, p, fileName, options);
        id = context.getResources().getIdentifier("contentPanel", "id", "android");
        p = (LinearLayout) dialog.findViewById(id);
        DialogStyles.setViewBackground(context, p, fileName, options);
        id = context.getResources().getIdentifier("buttonPanel", "id", "android");
        p = (LinearLayout) dialog.findViewById(id);
        DialogStyles.setViewBackground(context, p, fileName, options);
    }

    public final void show(String message, String options, ColorTheme theme) throws Exception {
        String opts=options.toLowerCase(Locale.ENGLISH);

        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.AlertDialog);
        b.setMessage(message);
        // Not cancelable, so the back key and touches outside do not close it, and only a button
        // press ends it.
        b.setCancelable(false);
        b.setPositiveButton("Yes", this);
        b.setNegativeButton("No", this);

        dialog = b.create();
        boolean visible=theme.visible;
        // Dimming behind the dialog is cleared when the options contain "nodim" or the theme is
        // not visible; this happens before show() draws the window.
        if (opts.contains("nodim") || !visible) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The styling steps come after show() because they look up the dialog's panel and message
        // views through findViewById.
        dialog.show();

        // When theme.fontName is set, it is passed to setPanelStyle as the file name, with
        // theme.text as the options. Otherwise a textColor above -1 becomes the panel background,
        // so -1 means no color.
        if (theme.fontName != null)
            setPanelStyle(theme.fontName, theme.text);
        else if (theme.textColor > -1)
            setBackgroundColor((int) theme.textColor);

        // A hintColor above -1 recolors the message text; -1 leaves it unchanged.
        if (theme.hintColor > -1)
            ((TextView) dialog.findViewById(android.R.id.message)).setTextColor((int) theme.hintColor);

        DialogStyles.styleButtons(dialog, theme.dividerColor, theme.highlightColor);

        // App-wide margins from AppConfig.theme.colorScheme are applied last; with no scheme, the
        // dialog keeps its default margins.
        ColorScheme s= AppConfig.theme.colorScheme;
        if(s!=null)
            setMargins(s.left,s.top, s.right, s.bottom);
    }

    private String callback;
    private AlertDialog dialog;

    @Override
    public final void onClick(DialogInterface v, int which) {
        // With no callback set, clicks are not reported to the script. For callback "onAnswer" and
        // the Yes button, the text run is onAnswer(\"Yes\") with backslash-escaped quotes; any
        // other button gives "No".
        if (callback != null) {
            ((IOIOScript) context).runJs(callback + "(\\\"" + (which == DialogInterface.BUTTON_POSITIVE ? "Yes" : "No") + "\\\")");
            dialog.dismiss();
        }
    }
}
