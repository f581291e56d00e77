package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
	private int position;

	public ThemedDialogTask(IOIOScript script, String themeOptions, String title, String body, int position)
	{
		this.script = script;
		this.themeOptions = themeOptions;
		this.title = title;
		this.body = body;
		this.position = position;
	}

	@Override
	public final void run()
	{
		boolean enabled;
		LinearLayout linearLayout;
		TextView textView;
		TextView textView2;
		LinearLayout.LayoutParams layoutParams;

		String options = this.themeOptions.toLowerCase(Locale.ENGLISH);
		if (this.script.helper != null) this.script.helper.dismiss();
		IOIOScript activity = this.script;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.script, R.style.AlertDialog);
		builder.setTitle(this.title);
		builder.setMessage(this.body);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new NoOpClickListener(this));
		AlertDialog dlg = builder.create();
		AppConfig dimConfig = this.script.chromeClient;
		enabled = AppConfig.theme.dimEnabled;
		if (options.contains("nodim")) enabled = false;
		if (!enabled) dlg.getWindow().clearFlags(2);
		dlg.show();
		if (this.position != 0) DialogStyles.styleDialog(dlg, this.script.appContext, this.position, 0, 0, 0);
		AppConfig titleConfig = this.script.chromeClient;
		long titleColor = AppConfig.theme.titleColor;
		if (titleColor > -1L && this.title != null)
		{
			textView = (TextView)dlg.findViewById(this.script.appContext.getResources().getIdentifier("android:id/alertTitle", null, null));
			textView.setTextColor((int)titleColor);
		}
		AppConfig dividerConfig = this.script.chromeClient;
		long panelColor = AppConfig.theme.dividerColor;
		if (panelColor > -1L && this.title != null) dlg.findViewById(this.script.appContext.getResources().getIdentifier("android:id/titleDivider", null, null)).setBackgroundColor((int)panelColor);
		AppConfig imageConfig = this.script.chromeClient;
		if (AppConfig.theme.panelImage != null)
		{
			try
			{
				if (this.title != null)
				{
					linearLayout = (LinearLayout)dlg.findViewById(this.script.appContext.getResources().getIdentifier("topPanel", "id", "android"));
					Context topContext = this.script.appContext;
					AppConfig topImageConfig = this.script.chromeClient;
					String img = AppConfig.theme.panelImage;
					AppConfig topModeConfig = this.script.chromeClient;
					int imgMode = AppConfig.theme.panelImageMode;
					DialogStyles.setViewBackground(topContext, linearLayout, img, imgMode);
				}

				linearLayout = (LinearLayout)dlg.findViewById(this.script.appContext.getResources().getIdentifier("contentPanel", "id", "android"));
				Context contentContext = this.script.appContext;
				AppConfig contentImageConfig = this.script.chromeClient;
				String img = AppConfig.theme.panelImage;
				AppConfig contentModeConfig = this.script.chromeClient;
				int imgMode = AppConfig.theme.panelImageMode;
				DialogStyles.setViewBackground(contentContext, linearLayout, img, imgMode);

				linearLayout = (LinearLayout)dlg.findViewById(this.script.appContext.getResources().getIdentifier("buttonPanel", "id", "android"));
				Context buttonContext = this.script.appContext;
				AppConfig buttonImageConfig = this.script.chromeClient;
				img = AppConfig.theme.panelImage;
				AppConfig buttonModeConfig = this.script.chromeClient;
				imgMode = AppConfig.theme.panelImageMode;
				DialogStyles.setViewBackground(buttonContext, linearLayout, img, imgMode);
			}
			catch (Exception localException1) {}
		}
		else
		{
			AppConfig panelConfig = this.script.chromeClient;
			panelColor = AppConfig.theme.panelColor;
			if (panelColor > -1L) {
				if (this.title != null) ((LinearLayout)dlg.findViewById(this.script.appContext.getResources().getIdentifier("topPanel", "id", "android"))).setBackgroundDrawable(new ColorDrawable((int)panelColor));
				((LinearLayout)dlg.findViewById(this.script.appContext.getResources().getIdentifier("contentPanel", "id", "android"))).setBackgroundDrawable(new ColorDrawable((int)panelColor));
				((LinearLayout)dlg.findViewById(this.script.appContext.getResources().getIdentifier("buttonPanel", "id", "android"))).setBackgroundDrawable(new ColorDrawable((int)panelColor));
			}
		}
		AppConfig messageConfig = this.script.chromeClient;
		panelColor = AppConfig.theme.messageColor;
		if (panelColor > -1L)
		{
			textView2 = (TextView)dlg.findViewById(android.R.id.message);
			textView2.setTextColor((int)panelColor);
		}

		AppConfig buttonColorConfig = this.script.chromeClient;
		panelColor = AppConfig.theme.buttonColor;
		AppConfig buttonStyleConfig = this.script.chromeClient;
		int btnStyle = AppConfig.theme.buttonStyle;
		DialogStyles.styleButtons(dlg, panelColor, btnStyle);

		AppConfig titleHeightConfig = this.script.chromeClient;
		float titleHeight = AppConfig.theme.titleHeight;
		AppConfig titleUnitConfig = this.script.chromeClient;
		String titleUnit = AppConfig.theme.titleUnit;
		if (titleHeight > -1.0F)
		{
			linearLayout = (LinearLayout)dlg.findViewById(this.script.appContext.getResources().getIdentifier("title_template", "id", "android"));
			layoutParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
			layoutParams.setMargins((int)FileUtils.toScreenPixels(10.0F, "dip"), 0, (int)FileUtils.toScreenPixels(10.0F, "dip"), 0);
			layoutParams.height = (int)FileUtils.toScreenPixels(titleHeight, titleUnit);
			linearLayout.setLayoutParams(layoutParams);
		}

		if (this.position == 0)
		{
			PanelStyle panelStyle = AppConfig.theme.panelStyle;
			if (panelStyle != null) DialogStyles.styleDialog(dlg, this.script.appContext, panelStyle.position, panelStyle.offsetX, panelStyle.offsetY, panelStyle.padding);
		}
	}
}
