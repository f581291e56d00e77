/*
 * Receives replies sent back through ServiceClient's reply messenger. Only a "msg" command with a
 * message callback set reaches the script; all other replies are only logged.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

final class ReplyHandler extends Handler {

	private ServiceClient client;
	
	ReplyHandler(ServiceClient client) {
		this.client = client;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		Log.d("Nxt", "handleMessage In");
		Bundle msgData = msg.getData();
		String cmd = msgData.getString("cmd");
		String b64str;
		
		Log.d("Nxt", "Service: Got command from service: " + cmd);
		if (cmd.equals("msg") && (client.messageCallback != null)) {
			b64str = msgData.getString("msg");
			// Base64 keeps quotes and newlines in the message from breaking the generated script
			// text; callback OnMsg with message "hi" becomes OnMsg(atob(\"aGk=\")).
			b64str = Base64.encodeToString(b64str.getBytes(), Base64.NO_WRAP);
			client._eventListener.OnEvent(client.messageCallback + "(atob(\\\"" + b64str + "\\\"))");
		}
		Log.d("Nxt", "handleMessage Out");
	}

}
