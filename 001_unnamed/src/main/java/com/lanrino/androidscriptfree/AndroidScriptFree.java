package com.lanrino.androidscriptfree;

import android.os.Bundle;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

/**
 * Free edition entry activity; leaves fullVersion as the parent leaves it.
 */
public class AndroidScriptFree extends IOIOScript {
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
      // No flag is set here, so the parent runs with its own defaults.
      Log.d( logTag, "Starting AndroidScriptFree activity");

	  //Call parent Activity.
      super.onCreate(savedInstanceState); 
  }

}
