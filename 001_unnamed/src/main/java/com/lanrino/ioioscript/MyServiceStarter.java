/*
 * Handles a broadcast by reading the lowercased _AutoBoot preference. The value "service" starts
 * the ScriptService class. "true" or "app" launches the main activity, in this package when the
 * package name lacks a fixed prefix and in a fixed package otherwise. Other values do nothing.
 */
package com.lanrino.ioioscript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FileUtils;

public class MyServiceStarter extends BroadcastReceiver {
	// Starts the script service or the app, depending on the _AutoBoot setting.

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean free = context.getPackageName().indexOf("com.lanrino.androidscript") == -1;
		
		String autoboot = FileUtils.getPref(context, "_AutoBoot", "false", "spremote").toLowerCase();
		FileUtils.getPref(context, "_AutoWifi", false, "spremote");
		
		if (autoboot.equals("service")) {
			Intent send = new Intent();
			send.setClassName(context.getPackageName(), "com.lanrino.melravio.ScriptService");
			
			context.startService(send);
		}
		else if (autoboot.equals("true") || autoboot.equals("app")){
			Intent send;
			
			if (free) {
				send = new Intent();
				send.setClassName(context.getPackageName(), "com.lanrino.androidscriptfree.AndroidScriptFree");
			} else {
				send = new Intent();
				send.setClassName("com.lanrino.androidscriptfree", "com.lanrino.androidscriptfree.AndroidScriptFree");
			}
			
			// An activity started from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
			send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(send);
		}
	}

}
