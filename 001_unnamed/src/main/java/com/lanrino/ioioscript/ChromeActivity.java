package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

/**
 * Activity started with launch extras; it copies them into base-class fields before the base
 * onCreate uses them.
 */
public class ChromeActivity extends IOIOScript {
	// auto startup extra tags
	private static String fileExtraKey = "app_file";
	private static String optionsExtraKey = "app_options";
	private static String intentExtraKey = "app_intent";
	private static String alarmExtraKey = "app_alarm";
	private static String alarmIdExtraKey = "app_alarm_id";

	

	// Called when the Chrome app is started
    @Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "Starting ChromeActivity");
		
        Bundle extras = getIntent().getExtras();
        // With no extras, these fields keep whatever values they already had.
        if (extras != null) {
        	// make auto start parameters available to chrome startup code
        	m_appPath = extras.getString(fileExtraKey);
			Log.d(logTag, "EXTRA_APP_FILE = " + m_appPath);
    		m_options = extras.getString(optionsExtraKey);
			Log.d(logTag, "EXTRA_APP_OPTIONS = " + m_options);					
    		m_appIntent = extras.getString(intentExtraKey);
			Log.d(logTag, "EXTRA_APP_INTENT = " + m_appIntent);					
    		m_alarmCallback = extras.getString(alarmExtraKey);
			Log.d(logTag, "EXTRA_APP_ALARM = " + m_alarmCallback);					
    		// getInt returns 0 when the alarm id extra is absent.
    		m_alarmId = extras.getInt(alarmIdExtraKey);
			Log.d(logTag, "EXTRA_APP_ALARM_ID = " + m_alarmId);					
        }		

        // This is set before super.onCreate so the base startup already sees remote mode.
        m_isServer = true;

		// call base onCreate
		super.onCreate(savedInstanceState);
		
		// pass process ID to the script side
		int pid = android.os.Process.myPid();
		// The script receives a single comma-separated string, for example "PID,12345".
		runScript("SetData", "PID," + pid);		
	}
}
