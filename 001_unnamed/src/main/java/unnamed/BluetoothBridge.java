package unnamed;

import android.content.Context;
import android.util.Base64;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

/**
 * Bluetooth serial link for scripts: connects to a device (a paired device's name, or an address)
 * through BluetoothHelper, writes text to it and hands what arrives to the receive callback.
 */
public final class BluetoothBridge implements IBase, Runnable
{
	private IEvent eventListener;
	private BluetoothHelper comms;
	private String device;
	private String receiveCallback;

	public BluetoothBridge(Context context, IEvent eventListener, String device)
	{
		this.eventListener = eventListener;
		this.device = device;
		this.comms = new BluetoothHelper(context);
		this.comms.SetTimeout(0);  // The reader waits for data as long as the link is up
	}

	public final void SetId(String id)
	{
	}

	public final void setOnReceive(String callback)
	{
		this.receiveCallback = callback;
	}

	public final boolean connect()
	{
		// BluetoothHelper.Open ignores the port. The reader thread starts only after a successful
		// connect.
		if (!comms.Open(device, 0))
			return false;
		new Thread(this).start();
		return true;
	}

	public final boolean isConnected()
	{
		return comms.IsConnected();
	}

	public final void write(String text)
	{
		// Encoded in the platform's default charset and flushed at once.
		comms.Send(text.getBytes(), true);
	}

	public final void disconnect()
	{
		comms.Close();
	}

	@Override
	public final void run()
	{
		byte[] buffer = new byte[1024];
		try
		{
			int n;
			// Receive returns -1 at end of stream, which ends the loop; a failure throws and ends
			// it too.
			while ((n = comms.Receive(buffer)) >= 0)
			{
				if (receiveCallback != null)
				{
					// Only the first n bytes count. Base64, decoded again by atob, keeps binary
					// data and quotes from breaking the script string.
					String base64 = Base64.encodeToString(buffer, 0, n, Base64.NO_WRAP);
					eventListener.OnEvent(receiveCallback + "(atob(\\\"" + base64 + "\\\"))");
				}
			}
		}
		catch (RuntimeException e)
		{
			// The link was closed
		}
		// Covers the end-of-stream path, where Receive itself has not closed the link.
		comms.Close();
	}
}
