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
        Bundle b = this.getIntent().getExtras();
        // Without extras the activity still starts and runs as a remote, explicit script.
        if (b != null)
        {
            // Get parameters passed from the user app
            scriptPath = b.getString(appFileKey);
            Log.d(logTag, "EXTRA_APP_FILE = " + scriptPath);

            debugFlags = b.getString(appOptionsKey);
            Log.d(logTag, "EXTRA_APP_OPTIONS = " + debugFlags);

            forwardedIntent = b.getString(appIntentKey);
            Log.d(logTag, "EXTRA_APP_INTENT = " + forwardedIntent);

            alarmCallback = b.getString(appAlarmKey);
            Log.d(logTag, "EXTRA_APP_ALARM = " + alarmCallback);

            // getInt returns 0 when the key is missing.
            alarmId = b.getInt(appAlarmIdKey);
            Log.d(logTag, "EXTRA_APP_ALARM_ID = " + alarmId);
        }
        // Both flags must be set before super.onCreate, which reads them during start-up.
        isRemote = true;
        hasExplicitScript = true;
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
