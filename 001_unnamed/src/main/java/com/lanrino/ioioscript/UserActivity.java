package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

/**
 * Runs a user app passed in the intent extras.
 */
public class UserActivity extends IOIOScript
{
    /**
     * Called when the activity starts.
     *
     * @param aSavedInstanceState The state object passed in.
     */
    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        Log.d(logTag, "Starting UserActivity");

        // Get extras
        Bundle extras = this.getIntent().getExtras();
        // Without extras the activity still starts and runs as a remote, explicit script.
        if (extras != null)
        {
            // Get parameters passed from the user app
            m_appPath = extras.getString(appFileKey);
            Log.d(logTag, "EXTRA_APP_FILE = " + m_appPath);

            m_options = extras.getString(appOptionsKey);
            Log.d(logTag, "EXTRA_APP_OPTIONS = " + m_options);

            m_appIntent = extras.getString(appIntentKey);
            Log.d(logTag, "EXTRA_APP_INTENT = " + m_appIntent);

            m_alarmCallback = extras.getString(appAlarmKey);
            Log.d(logTag, "EXTRA_APP_ALARM = " + m_alarmCallback);

            // getInt returns 0 when the key is missing.
            m_alarmId = extras.getInt(appAlarmIdKey);
            Log.d(logTag, "EXTRA_APP_ALARM_ID = " + m_alarmId);
        }
        // Both flags must be set before super.onCreate, which reads them during start-up.
        m_isServer = true;
        m_enableIOIO = true;
        super.onCreate(aSavedInstanceState);

        // Pass on our process ID
        runScript("SetData", "PID," + android.os.Process.myPid());
    }

    // Statics
    static private String appFileKey = "app_file";
    static private String appOptionsKey = "app_options";
    static private String appIntentKey = "app_intent";
    static private String appAlarmKey = "app_alarm";
    static private String appAlarmIdKey = "app_alarm_id";
}
