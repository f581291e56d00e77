package org.melravio.plugins.control;

import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

import org.melravio.plugins.CallbackHandler;

/**
 * An inline time picker. A part given as -1 (missing) is the current time's. Time changes go to the
 * script as (hour, minute).
 */
public class UIXTimePicker extends TimePicker implements TimePicker.OnTimeChangedListener
{
	private CallbackHandler m_onTimeChanged;
	
	public UIXTimePicker( Context context, int h, int m, boolean use24hour )
	{
		super(context);
		// The listener is added last, so setting the starting time calls nothing.
		setIs24HourView(use24hour);
		setTime(h, m);
		setOnTimeChangedListener(this);
	}
	
	// The hour and minute to show: a part given as -1 is the current time's
	public static int[] toTime( int h, int m )
	{
		Calendar c = Calendar.getInstance();
		// Hours run 0-23 whatever the view shows, e.g. 14 for 2 pm.
		return new int[] { h >= 0 ? h : c.get(Calendar.HOUR_OF_DAY), m >= 0 ? m : c.get(Calendar.MINUTE) };
	}
	
	public void setTime( int h, int m )
	{
		int[] t = toTime(h, m);
		setCurrentHour(t[0]);
		setCurrentMinute(t[1]);
	}
	
	public void setOnTimeChangedCallback( CallbackHandler callback )
	{
		m_onTimeChanged = callback;
	}
	
	@Override
	public void onTimeChanged( TimePicker view, int hour, int minute )
	{
		if( m_onTimeChanged != null ) m_onTimeChanged.call(hour, minute);
	}
}
