package org.melravio.plugins.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.List;

import org.melravio.plugins.CallbackHandler;
import org.melravio.plugins.control.UIXTimePicker;

/**
 * A time picker dialog: a part given as -1 is the current time's. OK sends the time to the script as
 * (hour, minute).
 */
public class UIXTimePickerDialog extends TimePickerDialog
{
	// The dialog takes its listener before it exists, so the listener holds the callback
	private static class OkListener implements TimePickerDialog.OnTimeSetListener
	{
		private CallbackHandler callback;
		
		@Override
		public void onTimeSet( TimePicker view, int hour, int minute )
		{
			if( callback != null ) callback.call(hour, minute);
		}
	}
	
	private OkListener m_onOk;
	
	public UIXTimePickerDialog( Context context, String title, int h, int m, boolean use24hour )
	{
		// toTime fills in missing parts first, and the listener must exist before super() runs.
		this(context, title, UIXTimePicker.toTime(h, m), use24hour, new OkListener());
	}
	
	private UIXTimePickerDialog( Context context, String title, int[] t, boolean use24hour, OkListener onOk )
	{
		super(context, onOk, t[0], t[1], use24hour);
		m_onOk = onOk;
		setTitle(title);
	}
	
	// The one option known, "24hour", is taken by the constructor
	public void setOptions( List<String> options )
	{
	}
	
	public void setTime( int h, int m )
	{
		int[] t = UIXTimePicker.toTime(h, m);
		// t holds the hour (0-23), then the minute.
		updateTime(t[0], t[1]);
	}
	
	public void setOnOkCallback( CallbackHandler callback )
	{
		// The dialog already holds this listener, so a callback set late still works.
		m_onOk.callback = callback;
	}
}
