/*
 * Turns an alarm broadcast into an activity launch in a new task, passing the alarm's name and id
 * on. If the broadcast names an app file, NewActivity starts with that file and its options.
 * Otherwise AndroidScriptFree starts with only the alarm data. A broadcast with no extras launches
 * nothing.
 */
package com.lanrino.ioioscript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
	private static String TAG = "Nxt";
	/**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.
     * 
     * @param context
     *            Application Context
     * @param intent
     *            The Intent that was received.
     */
    public void onReceive(Context context, Intent intent)
    {
        Log.d( TAG, "Got Alarm broadcast");

        //Create new intent.
        Intent launchIntent = new Intent();
        
        //Package incoming data.
        String appFile, appOptions, appAlarm;
        Bundle bundle = intent.getExtras(); 
        if( bundle!=null )
        {
            appFile = bundle.getString( NewActivity.EXTRA_APP_FILE );
            Log.d( TAG, "EXTRA_APP_FILE = " + appFile);

            appOptions = bundle.getString( NewActivity.EXTRA_APP_OPTIONS );
            Log.d( TAG, "EXTRA_APP_OPTIONS = " + appOptions);

            appAlarm = bundle.getString( NewActivity.EXTRA_APP_ALARM );
            Log.d( TAG, "EXTRA_APP_ALARM = " + appAlarm);

            // getInt returns 0 when the broadcast carries no alarm id.
            int appAlarmId = bundle.getInt( NewActivity.EXTRA_APP_ALARM_ID );
            Log.d( TAG, "EXTRA_APP_ALARM_ID = " + appAlarmId);

            launchIntent.putExtra( NewActivity.EXTRA_APP_ALARM, appAlarm ); 
            launchIntent.putExtra( NewActivity.EXTRA_APP_ALARM_ID, appAlarmId ); 

            if( appFile != null )
            {
                launchIntent.putExtra( NewActivity.EXTRA_APP_FILE, appFile ); 
                launchIntent.putExtra( NewActivity.EXTRA_APP_OPTIONS, appOptions ); 
            }

            // The target is picked by the same appFile test, so file and options travel only to
            // NewActivity.
            if( appFile != null ) launchIntent.setClassName(context.getPackageName(), "com.lanrino.ioioscript.NewActivity");
            else launchIntent.setClassName(context.getPackageName(), "com.lanrino.androidscriptfree.AndroidScriptFree");
            launchIntent.setAction("android.intent.action.MAIN");
            // A receiver's context is not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK for
            // this startActivity call to succeed.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addCategory("android.intent.category.LAUNCHER");

            context.startActivity(launchIntent);
        }

    }

}
