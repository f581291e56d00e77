/*
 * Builds a colour dialog from four 0-255 sliders and a preview strip, and hands the chosen colour
 * to script callbacks from its buttons. The constructor creates the views and registers the dialog
 * itself as the listener for the buttons and the sliders. Every slider change repaints the preview
 * through getColor, and OK formats that same value. Callbacks can be set at any time before a
 * button is pressed; while one is unset, its button calls nothing.
 */
package org.melravio.plugins.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.List;

import org.melravio.plugins.CallbackHandler;

/**
 * A colour picker dialog: a preview above red, green, blue and alpha sliders (0-255). OK sends the
 * colour to the script as "#aarrggbb"; Cancel calls its callback without arguments.
 */
public class UIXColorPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Sliders are kept in the order red, green, blue, alpha, and both setColor and getColor depend
	 * on this index order.
	 */
	private SeekBar[] m_bars = new SeekBar[4];
	private View m_preview;
	private CallbackHandler m_onOk;
	private CallbackHandler m_onCancel;
	
	public UIXColorPickerDialog( Context context, String title )
	{
		super(context);
		setTitle(title);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		m_preview = new View(context);
		// The preview height is 48 density-independent pixels converted to pixels, so it is 96
		// pixels at a density of 2.0.
		layout.addView(m_preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(48 * context.getResources().getDisplayMetrics().density)));
		for( int i = 0; i < m_bars.length; i++ ) {
			m_bars[i] = new SeekBar(context);
			m_bars[i].setMax(255);
			m_bars[i].setOnSeekBarChangeListener(this);
			layout.addView(m_bars[i]);
		}
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
	}
	
	/**
	 * Arguments map to sliders by position, so r, g, b and a fill indexes 0 to 3; the preview is
	 * repainted here as well as from the slider listener.
	 */
	public void setColor( int r, int g, int b, int a )
	{
		int[] values = { r, g, b, a };
		for( int i = 0; i < m_bars.length; i++ ) m_bars[i].setProgress(values[i]);
		m_preview.setBackgroundColor(getColor());
	}
	
	private int getColor()
	{
		// Color.argb takes alpha first, which is why index 3 is passed before indexes 0 to 2.
		return Color.argb(m_bars[3].getProgress(), m_bars[0].getProgress(), m_bars[1].getProgress(), m_bars[2].getProgress());
	}
	
	// No option is known for the colour picker
	public void setOptions( List<String> options )
	{
	}
	
	public void setOnOkCallback( CallbackHandler callback )
	{
		m_onOk = callback;
	}
	
	public void setOnCancelCallback( CallbackHandler callback )
	{
		m_onCancel = callback;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// %08x pads to eight hex digits, so a=0, r=0, g=0, b=255 gives "#000000ff" and opaque red
		// gives "#ffff0000".
		if( which == BUTTON_POSITIVE && m_onOk != null ) m_onOk.call(String.format("#%08x", getColor()));
		else if( which == BUTTON_NEGATIVE && m_onCancel != null ) m_onCancel.call();
	}
	
	@Override
	public void onProgressChanged( SeekBar bar, int progress, boolean fromUser )
	{
		// Runs on each progress change, whether it comes from a drag or from setColor.
		m_preview.setBackgroundColor(getColor());
	}
	
	@Override
	public void onStartTrackingTouch( SeekBar bar )
	{
	}
	
	@Override
	public void onStopTrackingTouch( SeekBar bar )
	{
	}
}
