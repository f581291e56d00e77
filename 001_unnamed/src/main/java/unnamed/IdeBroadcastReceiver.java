/*
 * Handles broadcasts for the script activity according to their Type extra. SetData stores a key
 * and value in the script's properties. Debug and ScriptError forward the optional Tag followed by
 * Msg to the chrome client's message sink when one is set. Any other type is logged and, if a
 * share callback is registered, passed to it as a JavaScript call with the type and message as
 * quoted arguments.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

public final class IdeBroadcastReceiver extends BroadcastReceiver
{
	private IOIOScript script;

	public IdeBroadcastReceiver(IOIOScript script)
	{
		this.script = script;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String tag = intent.getExtras().getString("Tag");
		String type = intent.getExtras().getString("Type");
		String msg = intent.getExtras().getString("Msg");
		if (type.compareTo("SetData") == 0)
		{
			String[] msgArray = msg.split(",");
			// Msg "a,b,c" stores a -> b and ignores extra fields; a message without a comma stores
			// nothing.
			if (msgArray.length < 2) return;
			Log.d(IOIOScript.logTag, "IPC SetData: " + msgArray[0] + "->" + msgArray[1]);
			this.script.m_properties.put(msgArray[0], msgArray[1]);
		}
		else if (type.compareTo("Debug") == 0)
		{
			if (tag == null) tag = "";
			if (this.script.m_chromeClient.messageSink != null) this.script.m_chromeClient.messageSink.dispatch(tag + msg);
		}
		else if (type.compareTo("ScriptError") == 0)
		{
			if (tag == null) tag = "";
			if (this.script.m_chromeClient.messageSink != null) this.script.m_chromeClient.messageSink.dispatch(tag + msg);
		}
		else
		{
			Log.d(IOIOScript.logTag, "IdeBroadcastReceiver:  Action=" + action + " Type=" + type + " Msg=" + msg);
			if (this.script.m_shareCallback != null) this.script.runJs(this.script.m_shareCallback + "(\\\"" + type + "\\\", \\\"" + msg + "\\\")");
		}
	}
}
