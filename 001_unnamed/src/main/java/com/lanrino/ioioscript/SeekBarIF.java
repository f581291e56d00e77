/*
 * A slider that calls the script's change handler with its own id and the new progress as text on
 * every change, whether the user dragged it or code set it; nothing is sent before
 * setChangeHandler is called.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.SeekBar;

/**
 * A slider whose changes go to the script's change handler with the new value.
 */
public class SeekBarIF extends SeekBar implements SeekBar.OnSeekBarChangeListener, IBase
{
	private IOIOScript script;
	private String id;
	private String changeHandler;

	public SeekBarIF(Context context, String options)
	{
		super(context);

		// The context must be the IOIOScript activity, or this cast throws.
		script = (IOIOScript) context;
		setOnSeekBarChangeListener(this);
		IOIOScript.setLinearLayout(this, options);
	}

	@Override
	public void SetId(String id)
	{
		this.id = id;
	}

	public final void setChangeHandler(String callback)
	{
		changeHandler = callback;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (changeHandler != null)
			script.callJs(id, changeHandler, "" + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
