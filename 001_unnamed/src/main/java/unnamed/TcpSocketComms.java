/*
 * Implements the network comms interface over a plain TCP socket. Open closes any earlier socket,
 * connects, sets the read timeout and linger, then caches both streams for Send and the two
 * Receive methods. Any send or receive failure closes everything and rethrows as a
 * RuntimeException, so callers must Open again afterwards. IsFound and RequestEnable do no work,
 * and IsEnabled reports only Wi-Fi availability.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.INetComms;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class TcpSocketComms implements IBase, INetComms
{
	private Context context;
	private Socket socket;
	private OutputStream output;
	private InputStream input;

	private static String LOG_TAG = "Nxt";

	public TcpSocketComms(Context context)
	{
		this.context = context;
	}

	@Override
	public final void Close()
	{
		// Fields are set to null after closing so that a repeated Close skips them. Failures are
		// logged, not thrown.
		try
		{
			Log.d(LOG_TAG, "Closing TCP socket...");

			if (this.output != null)
			{
				this.output.close();
				this.output = null;
			}
			if (this.input != null)
			{
				this.input.close();
				this.input = null;
			}
			if (this.socket != null)
			{
				this.socket.close();
				this.socket = null;
			}
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Failed to close socket.", ex);
			this.socket = null;
		}
	}

	@Override
	public final float GetTimeout()
	{
		float timeout = 0;
		try
		{
			// The socket timeout is kept in milliseconds, so 3000 reads back as 3.0 seconds. With
			// no socket, the exception is caught and 0 is returned.
			timeout = this.socket.getSoTimeout() / 1000.0f;
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Failed to get timeout.", ex);
		}
		return timeout;
	}

	@Override
	public final boolean IsConnected()
	{
		// isConnected stays true once a connect has succeeded, even if the peer closes later; only
		// Close, by clearing the field, makes this return false.
		if (this.socket == null)
			return false;
		else
			return this.socket.isConnected();
	}

	@Override
	public final boolean IsEnabled()
	{
		ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return network.isAvailable();
	}

	@Override
	public final boolean IsFound(String address)
	{
		// Not checked; always reported as found.
		return true;
	}

	@Override
	public final boolean Open(String address, int port)
	{
		// Returns false, with all resources closed, if any step throws, including when the
		// 7-second connect timeout expires.
		boolean success = false;

		try
		{
			// Close the existing socket, if any.
			this.Close();

			Log.d(LOG_TAG, "Opening TCP socket...");
			this.socket = new Socket();
			InetSocketAddress socketAddress = new InetSocketAddress(address, port);
			this.socket.connect(socketAddress, 7000); // Connection Timeout is
											// 7 seconds.
			this.socket.setSoTimeout(3000); // Read Block Timeout is
											// 3 seconds.
			this.socket.setSoLinger(true, 0); // Linger closes immediately

			this.output = this.socket.getOutputStream();
			this.input = this.socket.getInputStream();

			Log.d(LOG_TAG, "Connected.");
			success = true;
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Open socket failed!", ex);
			this.Close();
		}

		return success;
	}

	@Override
	public final int Receive(byte[] buffer)
	{
		try
		{
			Log.d(LOG_TAG, "Receiving socket data...");
			// Returns the number of bytes read, which may be fewer than the buffer holds, or -1 at
			// end of stream. A read timeout throws and closes the socket.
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

			Log.d(LOG_TAG, "Receiving socket data.  bytesToRead=" + bytesToRead);
			// Reads repeatedly until exactly bytesToRead bytes have arrived: asking for 10 and
			// getting 6 then 4 fills offsets 0 to 9. Reaching end of stream before that throws
			// "EOS".
			while (bytesToRead > 0)
			{
				// Attempt to read the remaining bytes.
				int n = this.input.read(buffer, offset, bytesToRead);
				Log.d(LOG_TAG, "  bytes read = " + n);

				// If there were no more bytes, the stream is closed.
				if (n < 0)
					throw new RuntimeException("EOS");

				// Adjust counters.
				offset += n;
				bytesToRead -= n;

				Log.d(LOG_TAG, "  bytes remaining = " + bytesToRead);
			}

		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Receive failed.", ex);
			this.Close();
			throw new RuntimeException(ex);
		}

		Log.v(LOG_TAG, "IN: " + buffer);
	}

	@Override
	public final void RequestEnable()
	{
		// No action taken.
	}

	@Override
	public final void Send(byte[] data, boolean flush)
	{
		try
		{
			Log.d(LOG_TAG, "Sending socket data...");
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
	public final void SetId(String id)
	{
	}

	@Override
	public final void SetTimeout(float seconds)
	{
		try
		{
			// Seconds are converted to whole milliseconds, so 2.5 becomes 2500, and 0 disables the
			// timeout. With no socket, the error is only logged.
			this.socket.setSoTimeout((int) (seconds * 1000));
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Failed to set timeout.", ex);
		}
	}
}
