/*
 * Starts a script activity from intent extras. It copies the app file, options, intent, alarm
 * callback and alarm id into inherited fields and marks the instance as a server before the base
 * onCreate runs, so they are already set then. Afterwards it runs SetData with this process id.
 */
package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

public class NewActivity extends IOIOScript {
	public static String EXTRA_APP_FILE = "app_file";
	public static String EXTRA_APP_OPTIONS = "app_options";
	public static String EXTRA_APP_INTENT = "app_intent";
	public static String EXTRA_APP_INTENT_ID = "app_intent_id";
	public static String EXTRA_APP_ALARM = "app_alarm";
	public static String EXTRA_APP_ALARM_ID = "app_alarm_id";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "Starting NewActivity");
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			m_appPath = extras.getString(EXTRA_APP_FILE);
			Log.d(logTag, "EXTRA_APP_FILE = " + m_appPath);
			
			m_options = extras.getString(EXTRA_APP_OPTIONS);
			Log.d(logTag, "EXTRA_APP_OPTIONS = " + m_options);
			
			m_appIntent = extras.getString(EXTRA_APP_INTENT);
			Log.d(logTag, "EXTRA_APP_INTENT = " + m_appIntent);
			
			m_alarmCallback = extras.getString(EXTRA_APP_ALARM);
			Log.d(logTag, "EXTRA_APP_ALARM = " + m_alarmCallback);
			// getInt returns 0 when the alarm id extra is absent.
			m_alarmId = extras.getInt(EXTRA_APP_ALARM_ID);
			Log.d(logTag, "EXTRA_APP_ALARM_ID = " + m_alarmId);
		}
		
		m_isServer = true;
		
		super.onCreate(savedInstanceState);
		
		runScript("SetData", "PID," + android.os.Process.myPid());
	}
	
}
