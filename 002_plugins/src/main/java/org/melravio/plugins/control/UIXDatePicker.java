package org.melravio.plugins.control;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

import org.melravio.plugins.CallbackHandler;

/**
 * An inline date picker. A date part given as -1 (missing) is today's; months count from 0, as on
 * Android, both in and out. Date changes go to the script as (year, month, day).
 */
public class UIXDatePicker extends DatePicker implements DatePicker.OnDateChangedListener
{
	private CallbackHandler m_onDateChanged;
	
	public UIXDatePicker( Context context, int y, int m, int d )
	{
		super(context);
		Calendar c = toCalendar(y, m, d);
		// The picker is its own change listener.
		init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
	}
	
	public static Calendar toCalendar( int y, int m, int d )
	{
		// Starts from now in the default time zone. The time of day stays, so min and max dates
		// fall at the current hour.
		Calendar c = Calendar.getInstance();
		if( y >= 0 ) c.set(Calendar.YEAR, y);
		if( m >= 0 ) c.set(Calendar.MONTH, m);
		// Calendar is lenient: day 30 of month 1 in 2024 gives March 1.
		if( d >= 0 ) c.set(Calendar.DAY_OF_MONTH, d);
		return c;
	}
	
	// The day is named in English ("Monday", "mon", …); another text leaves the picker as it is
	public static void setFirstDayOfWeek( DatePicker picker, String day )
	{
		String[] days = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
		for( int i = 0; i < days.length; i++ )
			if( day.toLowerCase(Locale.ENGLISH).startsWith(days[i]) ) picker.setFirstDayOfWeek(Calendar.SUNDAY + i);
	}
	
	public void setDate( int y, int m, int d )
	{
		Calendar c = toCalendar(y, m, d);
		updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
	
	public void setMinDate( int y, int m, int d )
	{
		setMinDate(toCalendar(y, m, d).getTimeInMillis());
	}
	
	public void setMaxDate( int y, int m, int d )
	{
		setMaxDate(toCalendar(y, m, d).getTimeInMillis());
	}
	
	public void setFirstDayOfWeek( String day )
	{
		setFirstDayOfWeek(this, day);
	}
	
	public void showCalendar( boolean show )
	{
		setCalendarViewShown(show);
	}
	
	public void setOnDateChangedCallback( CallbackHandler callback )
	{
		m_onDateChanged = callback;
	}
	
	@Override
	public void onDateChanged( DatePicker view, int year, int month, int day )
	{
		// The month counts from 0 here too.
		if( m_onDateChanged != null ) m_onDateChanged.call(year, month, day);
	}
}
