/*
 * Receives broadcasts for the running script activity and acts on their Type and Msg extras. An
 * Exec message is evaluated as script unless AppConfig.execBlocked is set. An Action message of
 * Back shuts down the chrome client and finishes the activity; any other combination is only
 * logged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

public final class AppBroadcastReceiver extends BroadcastReceiver
{
	private IOIOScript script;

	public AppBroadcastReceiver(IOIOScript script)
	{
		this.script = script;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String type = intent.getExtras().getString("Type");
		String msg = intent.getExtras().getString("Msg");
		Log.d(IOIOScript.logTag, "AppBroadcastReceiver:  Action=" + action + " Type=" + type + " Msg=" + msg);
		if (type.compareTo("Exec") == 0)
		{
			if (!AppConfig.execBlocked) this.script.evaluateScript(msg);
			return;
		}

		if (type.compareTo("Action") == 0 && msg.compareTo("Back") == 0)
		{
			this.script.m_chromeClient.shutdown();
			this.script.finish();
		}
	}
}
