package org.melravio.plugins.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.List;

import org.melravio.plugins.CallbackHandler;
import org.melravio.plugins.control.UIXDatePicker;

/**
 * A date picker dialog: dates as UIXDatePicker takes them (-1 is today's part, months from 0). OK
 * sends the date to the script as (year, month, day).
 */
public class UIXDatePickerDialog extends DatePickerDialog
{
	// The dialog takes its listener before it exists, so the listener holds the callback
	private static class OkListener implements DatePickerDialog.OnDateSetListener
	{
		private CallbackHandler callback;
		
		@Override
		public void onDateSet( DatePicker view, int year, int month, int day )
		{
			if( callback != null ) callback.call(year, month, day);
		}
	}
	
	private OkListener m_onOk;
	
	public UIXDatePickerDialog( Context context, String title, int y, int m, int d )
	{
		// The listener must exist before super() runs, so the constructor chain hands the same one
		// to the dialog and to m_onOk.
		this(context, title, UIXDatePicker.toCalendar(y, m, d), new OkListener());
	}
	
	private UIXDatePickerDialog( Context context, String title, Calendar c, OkListener onOk )
	{
		super(context, onOk, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		m_onOk = onOk;
		setTitle(title);
	}
	
	// Option "calendar" shows the calendar beside the date fields
	public void setOptions( List<String> options )
	{
		// Only an exact "calendar" entry counts.
		if( options.indexOf("calendar") != -1 ) getDatePicker().setCalendarViewShown(true);
	}
	
	public void setDate( int y, int m, int d )
	{
		Calendar c = UIXDatePicker.toCalendar(y, m, d);
		// The month counts from 0, as in the picker.
		updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
	
	public void setMinDate( int y, int m, int d )
	{
		getDatePicker().setMinDate(UIXDatePicker.toCalendar(y, m, d).getTimeInMillis());
	}
	
	public void setMaxDate( int y, int m, int d )
	{
		getDatePicker().setMaxDate(UIXDatePicker.toCalendar(y, m, d).getTimeInMillis());
	}
	
	public void setFirstDayOfWeek( String day )
	{
		UIXDatePicker.setFirstDayOfWeek(getDatePicker(), day);
	}
	
	public void setOnOkCallback( CallbackHandler callback )
	{
		// Takes effect even after the dialog was built, since the dialog holds this listener.
		m_onOk.callback = callback;
	}
}
