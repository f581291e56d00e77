package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

/**
 * NewActivity that logs its start.
 */
public class TransActivity extends NewActivity
{
    /**
     * Called when the activity starts.
     *
     * @param aSavedInstanceState The state object passed in.
     */
    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        // Only logs; all setup is in NewActivity.
        Log.d(logTag, "Starting TransActivity");
        super.onCreate(aSavedInstanceState);
    }
}
