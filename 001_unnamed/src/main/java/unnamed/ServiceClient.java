/*
 * Lets a script talk to an Android service over Messengers. The constructor starts and binds the
 * service. ServiceConnectionHandler then fills in _serviceMessenger and _bound once the connection
 * is up, and ReplyHandler turns the service's replies into script callbacks. Each send method
 * wraps its data in a Bundle under a "cmd" key and posts it with the shared reply messenger. Any
 * send made before the connection is up, or after it drops, is silently dropped.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ImageView;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.ByteArrayOutputStream;

public final class ServiceClient implements IBase {
	public ServiceClient(Context context, IEvent eventListener, String packageName, String className, String params, String connectedCallback) {
		Log.d("Nxt", "Creating Service client object");
		
		_context = context;
		_eventListener = eventListener;
		this.connectedCallback = connectedCallback;

		bindToService(packageName, className);
	}

	Context _context;
	IEvent _eventListener;
	String connectedCallback;
	String messageCallback;
	Messenger _serviceMessenger;
	boolean _bound = false;
	Messenger _replyMessenger = new Messenger(new ReplyHandler(this));
	private Intent _serviceIntent;
	private ServiceConnection _connection = new ServiceConnectionHandler(this);
	
	private void bindToService(String packageName, String className) {
		// The word "this" stands for this app's own package, or for the fixed ScriptService class
		// name.
		if (packageName.equals("this")) packageName = _context.getPackageName();
		if (className.equals("this")) className = "com.lanrino.melravio.ScriptService";
		String err = null;
		
		// Bind to desired service
		Log.d("Nxt", "Connecting to service: " + packageName + " : " + className);

		if (_bound) {
			_context.unbindService(_connection);
		}

		_serviceIntent = new Intent();
		_serviceIntent.setClassName(packageName, className);
		// The service is started explicitly because bindService below passes flags 0, without
		// BIND_AUTO_CREATE, and so would not create it.
		_context.startService(_serviceIntent);
		
		Log.d("Nxt", "Binding to service...");
		_bound = false;
		// _bound stays false until onServiceConnected runs. If binding is refused outright, the
		// connected callback receives the error text in escaped quotes.
		if(_context.bindService(_serviceIntent,  _connection,  0) == false) {
			err = "Failed to bind with Service " + packageName + " : " + className;
			Log.d("Nxt", err);
			
			if (connectedCallback != null) _eventListener.OnEvent(connectedCallback + "(\\\"" + err + "\\\")");
		}
		
	}

	private void unbindFromService() {
		if (_bound) {
			Log.d("Nxt", "Unbinding from service");
			_context.unbindService(this._connection);
			_bound = false;
		}
	}

	//Inherited method
	public void SetId(String id) {}
	public void stopService() { unbindFromService(); _context.stopService(_serviceIntent); }
	public void setMessageCallback(String callback) { messageCallback = callback; }

	public void sendImage(String cmd, ImageView imageView) {
		// Posting needs the messenger set by ServiceConnectionHandler.
		if (_serviceMessenger == null) return;

		if (imageView == null) return;	// fail silently
		
		// The view's drawable must be a BitmapDrawable; it is sent as PNG bytes under "img", and
		// PNG ignores the quality value 100.
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		Log.d("Nxt", "  BmpWidth=" + bitmap.getWidth() + " BmpHeight=" + bitmap.getHeight());

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		Message msg = Message.obtain(null, 0, 0, 0);
		msg.replyTo = _replyMessenger;
		Bundle options = new Bundle();

		options.putString("cmd", cmd);
		options.putByteArray("img", byteArray);

		msg.setData(options);
		try {
			_serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendParams(String[] cmdArray) {
		Log.d("Nxt", "SendParams In");
		if (_serviceMessenger == null) return;

		Message msg = Message.obtain(null, 0, 0, 0);
		msg.replyTo = _replyMessenger;
		Bundle options = new Bundle();

		// Element 0 is ignored and element 1 is the command. From index 2 on, elements come in
		// type/value pairs stored as p1, p2 and so on, so every type must be followed by its
		// value. Example: [x, move, number, 3.5, string, left] sends cmd move, p1 3.5 as a float
		// and p2 "left". An unknown type skips its key number.
		options.putString("cmd", cmdArray[1]);
		Log.d("Nxt", "Params length = " + cmdArray.length);
		for (int c = 2; c < cmdArray.length; c+=2) {
			Log.d("Nxt", "Params " + c + " = " + cmdArray[c]);
			if (cmdArray[c].equals("string")) {
				options.putString("p" + (c/2), cmdArray[c+1]);
			} else if (cmdArray[c].equals("number")) {
				options.putFloat("p" + (c/2), FileUtils.parseFloat(cmdArray[c+1]));
			}
		}

		msg.setData(options);
		try {
			_serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Log.d("Nxt", "SendParams Out");
	}

	public void sendCommand(String command) {
		if (_serviceMessenger == null) return;

		Message msg = Message.obtain(null, 0, 0, 0);
		msg.replyTo = _replyMessenger;
		Bundle options = new Bundle();

		options.putString("cmd", command);
		msg.setData(options);
		try {
			_serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
