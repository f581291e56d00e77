/*
 * Starts the script activity as a server with no app path, then sends the script its process id as
 * "PID,<pid>".
 */
package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

public class SwActivity extends IOIOScript {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "Starting SwActivity");
		m_appPath = null;
		m_isServer = true;
		super.onCreate(savedInstanceState);
		runScript("SetData", "PID," + android.os.Process.myPid());
	}
}
