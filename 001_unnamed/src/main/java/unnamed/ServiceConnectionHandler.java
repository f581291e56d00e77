/*
 * Completes ServiceClient's binding. On connect it stores the service's messenger, marks the
 * client bound and sends a registration message (what 1) carrying the app name, script path and
 * options. Only after that send succeeds does it fire the connected callback. On disconnect it
 * clears the messenger, so the client's later sends do nothing.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

final class ServiceConnectionHandler implements ServiceConnection {

	private ServiceClient client;
	
	ServiceConnectionHandler(ServiceClient client) {
		this.client = client;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Log.d("Nxt", "Service connected");
		client._serviceMessenger = new Messenger(service);
		client._bound = true;

		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = client._replyMessenger;
			Bundle options = new Bundle();
			options.putString("cmd","register");
			options.putString("name", IOIOScript.appName);
			// The client's context must be an IOIOScript, since the path and options are read from
			// it.
			options.putString("file", ((IOIOScript) client._context).m_appPath);
			options.putString("options", ((IOIOScript) client._context).m_options);
			msg.setData(options);
			client._serviceMessenger.send(msg);
			if (client.connectedCallback != null) client._eventListener.OnEvent(client.connectedCallback + "()");
		} catch (RemoteException e) {}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.d("Nxt", "Service disconneted");
		// Clearing the messenger is what makes the send methods return early until the next
		// connection.
		client._serviceMessenger = null;
		client._bound = false;
	}
}
