/*
 * Shows a non-cancelable alert with a title, body and Ok button, then restyles its parts from the
 * shared AppConfig.theme. Styling follows show() because the alert's internal views, found by
 * resource name, are set up when it is shown. Theme colors are long values where only values above
 * -1 are applied, each cast to int. A nonzero hue styles the dialog right after showing. A zero
 * hue instead applies the theme's color scheme at the end.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

public final class ThemedDialogTask implements Runnable
{
	private IOIOScript script;
	private String themeOptions;
	private String title;
	private String body;
	private int hue;

	public ThemedDialogTask(IOIOScript script, String themeOptions, String title, String body, int hue)
	{
		this.script = script;
		this.themeOptions = themeOptions;
		this.title = title;
		this.body = body;
		this.hue = hue;
	}

	@Override
	public final void run()
	{
		boolean enabled;
		LinearLayout linearLayout;
		TextView textView;
		TextView textView2;
		LinearLayout.LayoutParams layoutParams;

		// Options are matched in lower case, so "NoDim" also disables dimming.
		String options = this.themeOptions.toLowerCase(Locale.ENGLISH);
		if (this.script.m_loadDlg != null) this.script.m_loadDlg.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this.script, R.style.AlertDialog);
		builder.setTitle(this.title);
		builder.setMessage(this.body);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new NoOpClickListener(this));
		AlertDialog dlg = builder.create();
		// Dimming defaults to theme.visible, and nodim in the options turns it off regardless.
		enabled = AppConfig.theme.visible;
		if (options.contains("nodim")) enabled = false;
		if (!enabled) dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dlg.show();
		if (this.hue != 0) DialogStyles.styleDialog(dlg, this.script.m_appContext, this.hue, 0, 0, 0);
		long titleColor = AppConfig.theme.accentColor;
		// The title text color and the title divider color are only changed when a title was
		// given.
		if (titleColor > -1L && this.title != null)
		{
			textView = (TextView)dlg.findViewById(this.script.m_appContext.getResources().getIdentifier("android:id/alertTitle", null, null));
			textView.setTextColor((int)titleColor);
		}
		long panelColor = AppConfig.theme.linkColor;
		if (panelColor > -1L && this.title != null) dlg.findViewById(this.script.m_appContext.getResources().getIdentifier("android:id/titleDivider", null, null)).setBackgroundColor((int)panelColor);
		// When theme.fontName is set, it is passed as the image to setViewBackground with
		// theme.text for the top, content and button panels. The top panel is used only when there
		// is a title, and an exception silently skips the remaining panels.
		if (AppConfig.theme.fontName != null)
		{
			try
			{
				if (this.title != null)
				{
					linearLayout = (LinearLayout)dlg.findViewById(this.script.m_appContext.getResources().getIdentifier("topPanel", "id", "android"));
					Context topContext = this.script.m_appContext;
					String img = AppConfig.theme.fontName;
					String imgMode = AppConfig.theme.text;
					DialogStyles.setViewBackground(topContext, linearLayout, img, imgMode);
				}

				linearLayout = (LinearLayout)dlg.findViewById(this.script.m_appContext.getResources().getIdentifier("contentPanel", "id", "android"));
				Context contentContext = this.script.m_appContext;
				String img = AppConfig.theme.fontName;
				String imgMode = AppConfig.theme.text;
				DialogStyles.setViewBackground(contentContext, linearLayout, img, imgMode);

				linearLayout = (LinearLayout)dlg.findViewById(this.script.m_appContext.getResources().getIdentifier("buttonPanel", "id", "android"));
				Context buttonContext = this.script.m_appContext;
				img = AppConfig.theme.fontName;
				imgMode = AppConfig.theme.text;
				DialogStyles.setViewBackground(buttonContext, linearLayout, img, imgMode);
			}
			catch (Exception e) {}
		}
		else
		{
			// Otherwise theme.textColor, when set, fills the same panels with a flat
			// ColorDrawable, again skipping the top panel without a title.
			panelColor = AppConfig.theme.textColor;
			if (panelColor > -1L) {
				if (this.title != null) ((LinearLayout)dlg.findViewById(this.script.m_appContext.getResources().getIdentifier("topPanel", "id", "android"))).setBackgroundDrawable(new ColorDrawable((int)panelColor));
				((LinearLayout)dlg.findViewById(this.script.m_appContext.getResources().getIdentifier("contentPanel", "id", "android"))).setBackgroundDrawable(new ColorDrawable((int)panelColor));
				((LinearLayout)dlg.findViewById(this.script.m_appContext.getResources().getIdentifier("buttonPanel", "id", "android"))).setBackgroundDrawable(new ColorDrawable((int)panelColor));
			}
		}
		// hintColor, when set, recolors the message text.
		panelColor = AppConfig.theme.hintColor;
		if (panelColor > -1L)
		{
			textView2 = (TextView)dlg.findViewById(android.R.id.message);
			textView2.setTextColor((int)panelColor);
		}

		// dividerColor and highlightColor go to styleButtons as they are, without the -1 check
		// used for the other colors.
		panelColor = AppConfig.theme.dividerColor;
		long buttonTextColor = AppConfig.theme.highlightColor;
		DialogStyles.styleButtons(dlg, panelColor, buttonTextColor);

		float titleHeight = AppConfig.theme.textSize;
		String titleUnit = AppConfig.theme.sizeUnit;
		// A title height above -1 resizes the title template to that height in theme.sizeUnit and
		// gives it 10 dip margins on the left and right.
		if (titleHeight > -1.0F)
		{
			linearLayout = (LinearLayout)dlg.findViewById(this.script.m_appContext.getResources().getIdentifier("title_template", "id", "android"));
			layoutParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
			layoutParams.setMargins((int)FileUtils.toScreenPixels(10.0F, "dip"), 0, (int)FileUtils.toScreenPixels(10.0F, "dip"), 0);
			layoutParams.height = (int)FileUtils.toScreenPixels(titleHeight, titleUnit);
			linearLayout.setLayoutParams(layoutParams);
		}

		// The color scheme's four values are only applied when no hue was given, so a nonzero hue
		// takes precedence.
		if (this.hue == 0)
		{
			ColorScheme panelStyle = AppConfig.theme.colorScheme;
			if (panelStyle != null) DialogStyles.styleDialog(dlg, this.script.m_appContext, panelStyle.left, panelStyle.top, panelStyle.right, panelStyle.bottom);
		}
	}
}
