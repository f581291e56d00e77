/*
 * Receives the result of the bindService call in ServiceBridge.connect. When the service connects,
 * it stores the service Messenger in ServiceBridge's static fields and marks the bridge connected.
 * It then sends a what 1 registration message carrying the bridge's replyMessenger and the app
 * path. When the service disconnects, it clears both static fields, which makes every later send a
 * no-op.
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

final class WatchConnection implements ServiceConnection {
	
	private ServiceBridge watch;
	
	WatchConnection(ServiceBridge watch)
	{
		this.watch= watch;
	}
	@Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
    	Log.d(ServiceBridge.logTag, "SmartWatch service connected");
        ServiceBridge.serviceMessenger = new Messenger(service);
        // Set before the registration send, so replies that arrive at once can already pass the
        // connected checks.
        ServiceBridge .connected = true;
        try {
            Message msg = Message.obtain(null, 1);
            // This reply channel is the only way the service can reach WatchMessageHandler.
            msg.replyTo = watch.replyMessenger;
	        Bundle b = new Bundle();
            // The bridge's context must be an IOIOScript for this cast to succeed.
            b.putString("name", ((IOIOScript) watch.context).m_appPath);
            msg.setData(b);
            ServiceBridge .serviceMessenger.send(msg);
        } 
        catch (RemoteException e) {
            // ignored
        }
    }

	@Override
    public final void onServiceDisconnected(ComponentName className) {
    	Log.d(ServiceBridge.logTag, "SmartWatch service disconneted");
    	ServiceBridge.serviceMessenger = null;
    	ServiceBridge.connected = false;
    }

}
