/*
 * Open looks the device up among paired devices by name or address, ignoring case, before treating
 * the string as an address. Send and both Receive methods use the streams that Open sets. Open,
 * Send and both Receive methods call Close on any failure, which sets the socket and streams to
 * null, so IsConnected is false until the next successful Open. Send or Receive without an open
 * link fails on the null stream in the same way. Both Receive methods first poll for data up to
 * the timeout.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrino.ioioscript.INetComms;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.UUID;

/**
 * Bluetooth link over the serial-port profile (RFCOMM); the remote is a paired device's name or
 * address, or any device's address. Failures close the link; receive and send errors are rethrown
 * as RuntimeException.
 */
public final class BluetoothHelper implements INetComms
{
	/**
	 * Service UUID passed to createRfcommSocketToServiceRecord; the remote device must offer a
	 * service record with it.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static String LOG_TAG = "Nxt";

	private Context context;
	private BluetoothAdapter adapter;
	private BluetoothSocket socket;
	private InputStream input;
	private OutputStream output;
	private float timeout = 3;  // Read timeout in seconds, 0 waits for ever

	public BluetoothHelper(Context context)
	{
		this.context = context;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	/** Asks the user to turn Bluetooth on (request code 0, whose result is ignored). */
	public static void requestEnable(Activity activity)
	{
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
	}

	// The paired device with this name or address, else null.
	private BluetoothDevice findDevice(String name)
	{
		for (BluetoothDevice device : this.adapter.getBondedDevices())
		{
			// getName can be null; equalsIgnoreCase(null) is false, so such a device still matches
			// by address.
			if (name.equalsIgnoreCase(device.getName()) || name.equalsIgnoreCase(device.getAddress()))
				return device;
		}
		return null;
	}

	// Waits until data can be read, at most the timeout.
	private void waitForData() throws Exception
	{
		// For example, a timeout of 1.5 puts the end 1500 ms ahead, polled every 10 ms. With 0 or
		// less the loop is skipped, and the read that follows blocks until data arrives or the
		// stream ends.
		long end = System.currentTimeMillis() + (long) (this.timeout * 1000);
		while (this.timeout > 0 && this.input.available() == 0)
		{
			if (System.currentTimeMillis() >= end)
				throw new SocketTimeoutException("Read timed out");
			Thread.sleep(10);
		}
	}

	@Override
	public final boolean Open(String address, int port)
	{
		// Any earlier socket is dropped first, so Open also serves to reconnect.
		this.Close();
		try
		{
			Log.d(LOG_TAG, "Opening bluetooth socket...");
			BluetoothDevice device = this.findDevice(address);
			// getRemoteDevice accepts only a valid hardware address; an unknown name throws
			// IllegalArgumentException, which is caught below as a failed open.
			if (device == null)
				device = this.adapter.getRemoteDevice(address);

			this.socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			this.adapter.cancelDiscovery();  // Discovery slows the connection down
			this.socket.connect();
			this.input = this.socket.getInputStream();
			this.output = this.socket.getOutputStream();
			Log.d(LOG_TAG, "Connected.");
			return true;
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Open bluetooth socket failed!", ex);
			this.Close();
			return false;
		}
	}

	@Override
	public final void Close()
	{
		try
		{
			if (this.socket != null)
				this.socket.close();
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Failed to close bluetooth socket.", ex);
		}
		// These are cleared even when close throws, so the object is left disconnected.
		this.socket = null;
		this.input = null;
		this.output = null;
	}

	@Override
	public final boolean IsConnected()
	{
		return this.socket != null && this.socket.isConnected();
	}

	@Override
	public final boolean IsEnabled()
	{
		return this.adapter.isEnabled();
	}

	@Override
	public final boolean IsFound(String address)
	{
		return this.findDevice(address) != null;
	}

	@Override
	public final void RequestEnable()
	{
		// The context must be an Activity, or this cast throws.
		requestEnable((Activity) this.context);
	}

	@Override
	public final void Send(byte[] data, boolean flush)
	{
		try
		{
			this.output.write(data);
			if (flush)
				this.output.flush();
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Send failed.", ex);
			this.Close();
			throw new RuntimeException(ex);
		}
	}

	@Override
	public final int Receive(byte[] buffer)
	{
		try
		{
			this.waitForData();
			return this.input.read(buffer);
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Receive failed.", ex);
			this.Close();
			throw new RuntimeException(ex);
		}
	}

	@Override
	public final void Receive(byte[] buffer, int bytesToRead)
	{
		try
		{
			int offset = 0;
			// Reads until bytesToRead bytes fill the buffer from offset 0: 10 bytes arriving as 6
			// and 4 take two reads, the second at offset 6. The timeout applies to each wait, not
			// to the whole read.
			while (bytesToRead > 0)
			{
				this.waitForData();
				int n = this.input.read(buffer, offset, bytesToRead);
				if (n < 0)
					throw new RuntimeException("EOS");
				offset += n;
				bytesToRead -= n;
			}
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Receive failed.", ex);
			this.Close();
			throw new RuntimeException(ex);
		}
	}

	@Override
	public final void SetTimeout(float seconds)
	{
		this.timeout = seconds;
	}

	@Override
	public final float GetTimeout()
	{
		return this.timeout;
	}
}
