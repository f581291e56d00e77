/*
 * Array adapter that styles spinner rows from the host spinner's settings and the theme. getView
 * styles the closed spinner's text, while getDropDownView also pads each row and replaces its
 * background. Text color comes from the host's getDuration value when it is above -1, and
 * otherwise from the theme hint color. When getRatio is above -1, text sizing is handed to the
 * host's script.
 */
package unnamed;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrino.ioioscript.SpinnerIF;

public final class ColoredSpinnerAdapter extends ArrayAdapter
{
	private SpinnerIF host;

	public ColoredSpinnerAdapter(SpinnerIF host, Context context, int resource, String[] items)
	{
		super(context, android.R.layout.simple_spinner_item, items);
		this.host = host;
	}


	/**
	 * The background is set in two steps. A tinted platform list selector is applied when the host
	 * has a color matrix. It is then replaced by a pressed/normal color selector when the theme's
	 * textColor is set, so the second step wins when both apply.
	 */
	@Override
	public final View getDropDownView(int position, View view, ViewGroup parent)
	{
		View row = super.getDropDownView(position, view, parent);

		long bkgColor = AppConfig.theme.textColor;
		int selectorId;
		ColorMatrix colorMatrix = SpinnerIF.getColorMatrix(this.host);
		Drawable background;

		if (colorMatrix != null)
		{
			// Use the platform's list selector as background, tinted with the
			// shared color filter.
			selectorId = FileUtils.getResourceId(SpinnerIF.getContext(this.host), "drawable/list_selector_holo_dark", "android");
			background = SpinnerIF.getContext(this.host).getResources().getDrawable(selectorId);

			background.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

			row.setBackgroundDrawable(background);
		}
		TextView textView;
		int pad;

		// Adding some padding.
		textView = (TextView) row.findViewById(android.R.id.text1);
		DisplayMetrics m = SpinnerIF.getContext(this.host).getResources().getDisplayMetrics();
		// Converts 10 dp to pixels, rounding to the nearest whole pixel: density 1.5 gives 15.5,
		// so 15 px, and density 2.0 gives 20 px.
		pad = (int) (10 * m.density + 0.5f);
		textView.setPadding(pad, pad, pad, pad);
		
		if (bkgColor > -1L)
		{
			// The pressed color is derived from the same theme value through FileUtils.shadeColor
			// with a factor of 0.10.
			int pressedColor = FileUtils.shadeColor((int) bkgColor, 0.10f);

			/* This should make the background a selector */
			StateListDrawable stateDrawable = new StateListDrawable();
			// A state list uses the first entry whose states match, so the pressed entry must come
			// before the empty-state entry, which matches every state.
			stateDrawable.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(pressedColor));
			stateDrawable.addState(new int[] {}, new ColorDrawable((int) bkgColor));

			row.setBackgroundDrawable(stateDrawable);

		}
		
		if (SpinnerIF.getDuration(this.host) > -1)
		{
			textView.setTextColor((int) SpinnerIF.getDuration(this.host));
		}
		else if (AppConfig.theme.hintColor > -1L)
		{
			textView.setTextColor((int) AppConfig.theme.hintColor);
		}	

		if (SpinnerIF.getRatio(this.host) > -1)
		{
			SpinnerIF.getScript(this.host).measureTextSize(textView, SpinnerIF.getRatio(this.host), SpinnerIF.getLabel(this.host));
		}
		return row;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		View row = super.getView(position, view, parent);

		TextView tv = (TextView) row.findViewById(android.R.id.text1);
		
		if (SpinnerIF.getDuration(this.host) > -1)
		{
			tv.setTextColor((int) SpinnerIF.getDuration(this.host));
		}
		else if (AppConfig.theme.hintColor > -1L)
		{
			tv.setTextColor((int) AppConfig.theme.hintColor);
		}	

		if (SpinnerIF.getRatio(this.host) > -1)
		{
			SpinnerIF.getScript(this.host).measureTextSize(tv, SpinnerIF.getRatio(this.host), SpinnerIF.getLabel(this.host));
		}
		

		return row;
	}
}
