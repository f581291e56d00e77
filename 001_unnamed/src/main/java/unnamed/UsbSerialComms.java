/*
 * Opens a USB serial port and runs a SerialIoManager for it on a single-thread executor. The
 * constructor picks one detected driver from the filter text, opens its first port with the given
 * settings and starts the manager. Received data goes to UsbSerialListener, which reports it
 * through eventSink. write, setBufferSize and setQueueLimit use the manager, so they apply only
 * between construction and close.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Monitors a single {@link UsbSerialPort} instance
 */
public final class UsbSerialComms implements IBase
{

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private int bufferSize = 4096;
	
	// Selects which of the found drivers is used ("2nd", "3rd", "4th", else the first).
	private String portSpec;

	private final UsbReadCallback listener = new UsbSerialListener(this);

	private Context context;
	static String LOG_TAG = "Nxt";

	private SerialIoManager ioManager;

	private UsbSerialDriver driver;
	private UsbSerialPort port;
	
	/**
	 * Script function name that the listener reads each time data arrives; when it is null, data
	 * is only logged.
	 */
	String callback;
	public IEvent eventSink;

	public UsbSerialComms(Context context, IEvent eventSink, int baudRate, int dataBits, int stopBits, int parity, String filter) throws IOException
	{
		this.context = context;
		this.eventSink = eventSink;
		this.portSpec = filter.toLowerCase();

		UsbManager manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

		List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
		if (drivers.isEmpty())
		{
			Log.d(LOG_TAG, "No USB devices found!");
			throw new IOException("No USB devices found!");
		}

		// Indexes 1 to 3 work only when that many drivers exist; otherwise get throws
		// IndexOutOfBoundsException. Matching is by substring, checked in the order 2nd, 3rd, 4th.
		if (this.portSpec.contains("2nd"))
			driver = drivers.get(1);
		else if (this.portSpec.contains("3rd"))
			driver = drivers.get(2);
		else if (this.portSpec.contains("4th"))
			driver = drivers.get(3);
		else
			driver = drivers.get(0);

		UsbDeviceConnection connection = manager.openDevice(driver.getDevice());

		if (connection == null)
		{
			Log.d(LOG_TAG, "Failed to get first driver!");
		}
		// Use the driver's first port.
		this.port = driver.getPorts().get(0);

		this.port.open(connection);
		
		// A zero selects a default: 115200 baud, 8 data bits and 1 stop bit. A parity of 0 is kept
		// as is.
		if (baudRate == 0)
			baudRate = 115200;

		if (dataBits == 0)
			dataBits = 8;

		if (stopBits == 0)
			stopBits = 1;

		if (parity == 0)
			parity = 0;

		this.port.setParameters(baudRate, dataBits, stopBits, parity);

		this.startIoManager();
	}

	@Override
	public final void SetId(String id)
	{
		// Just to implement interface.
	}

	public final void startIoManager()
	{
		// Each call submits a new manager to the same executor, which runs its tasks one at a
		// time.
		if (driver != null)
		{
			Log.d(LOG_TAG, "Starting io manager ..");
			this.ioManager = new SerialIoManager(port, listener);
			this.ioManager.setReadBufferSize(bufferSize);
			this.executor.submit(this.ioManager);
			
		}
	}



	/**
	 * 
	 * @param number
	 *            Default is 4096
	 */
	public final void setBufferSize(int number)
	{
		// Any value of 0 or less resets the size to 4096, so 1024 stays 1024 and 0 becomes 4096.
		// The size is stored for later startIoManager calls and applied to the current manager.
		if (number > 0)
			bufferSize = number;
		else
			bufferSize = 4096;

		this.ioManager.setReadBufferSize(bufferSize);
	}

	/**
	 * 
	 * @param subName
	 *            Name of sub
	 */
	public final void setCallback(String subName)
	{
		this.callback = subName;
	}

	public final void write(String data, String charset) throws UnsupportedEncodingException
	{

		byte[] bytes;

		// A null charset uses the platform default encoding.
		if (charset == null)
			bytes = data.getBytes();
		else
			bytes = data.getBytes(charset);

		this.ioManager.writeAsync(bytes);
	}

	public final void setDtr(boolean enable) throws IOException
	{
		this.port.setDTR(enable);
	}

	public final void setQueueLimit(int number)
	{
		this.ioManager.setQueueLimit(number);
	}

	public final void setRts(boolean enable) throws IOException
	{
		this.port.setRTS(enable);
	}

	public final boolean isClosed()
	{
		boolean success = false;

		// Only close clears port, so this reports whether close has run.
		if (this.port == null)
		{
			success = true;
		}

		return success;
	}

	public final void close() throws IOException
	{
		// The io manager is stopped and dropped before the port is closed and cleared.
		if (this.ioManager != null)
		{
			Log.d(LOG_TAG, "Stopping io manager ..");
			this.ioManager.stop();
			this.ioManager = null;
		}

		this.port.close();
		this.port = null;

	}

}
