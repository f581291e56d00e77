/*
 * Starts the script host activity as the full version: the fullVersion flag is set before the
 * parent's onCreate runs.
 */
package com.lanrino.androidscript;

import android.os.Bundle;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

public class AndroidScript extends IOIOScript {

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.d( logTag, "Starting AndroidScript activity");
        fullVersion = true;
        //Call parent Activity.
		super.onCreate(savedInstanceState);	     
	 }
	
}
