/*
 * Receives the companion app's broadcasts and forwards their Type and Msg extras to the in-process
 * listener as an ON_NOTIFY call whose two arguments are quoted strings. Each broadcast also marks
 * the service ready and stamps lastBroadcastTime, which a pending DelayedCheckTask and the
 * three-second guard in checkApp read.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class CommandReceiver extends BroadcastReceiver
{
	CommandReceiver(SmartWatchService s) {
		service = s;
	}
	
    private SmartWatchService service;

	public void onReceive(Context ctxt, Intent intent) {
	    	service.ready = true;
	    	service.lastBroadcastTime = System.currentTimeMillis();
	    	final String action = intent.getAction();
	    	final String type = intent.getExtras().getString("Type");
	    	final String param = intent.getExtras().getString("Msg");
	    	Log.d(SmartWatchService.logTag, "BroadcastReceiver:  Action=" + action + " Type=" + type + " Msg=" + param);
			if (service.listenerActive) 
				if (service.listener != null) 
					service.listener.dispatchEvent(SmartWatchService.ON_NOTIFY, "(\\\"" + escapeLiteral(escapeLiteral(String.valueOf(type))) + "\\\",\\\"" + escapeLiteral(escapeLiteral(String.valueOf(param))) +"\\\")", 0, 0);
	}

	// Escapes a value for use inside a quoted script string literal
	private static String escapeLiteral(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					// Other control characters and U+2028/U+2029, which end lines in JavaScript,
					// become backslash-u escapes, e.g. a tab becomes backslash-u0009.
					if (c < 0x20 || c == 0x2028 || c == 0x2029)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}
}
