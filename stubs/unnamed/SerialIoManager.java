/*
 * Stand-in for the usb-serial library's I/O manager (com.hoho.android.usbserial, served by no
 * registry here), under the name the app's code uses. run() reads the port and hands each read to
 * the listener until stop(); writeAsync queues data (at most the queue limit) for a writer thread.
 */
package unnamed;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public final class SerialIoManager implements Runnable
{
	private final UsbSerialPort port;
	private final UsbReadCallback listener;
	private final LinkedBlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<byte[]>();
	private int readBufferSize = 4096;
	private int queueLimit = Integer.MAX_VALUE;
	private volatile boolean running = true;

	public SerialIoManager(UsbSerialPort port, UsbReadCallback listener)
	{
		this.port = port;
		this.listener = listener;
	}

	public void setReadBufferSize(int size)
	{
		readBufferSize = size;
	}

	public void setQueueLimit(int limit)
	{
		queueLimit = limit;
	}

	public void writeAsync(byte[] data)
	{
		if (writeQueue.size() >= queueLimit)
			throw new IllegalStateException("Write queue full");
		writeQueue.add(data);
	}

	public void stop()
	{
		running = false;
	}

	@Override
	public void run()
	{
		Thread writer = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (running)
						port.write(writeQueue.take(), 1000);
				} catch (Exception e) {
					if (running)
						listener.onError(e);
				}
			}
		});
		writer.start();
		try {
			while (running) {
				byte[] buffer = new byte[readBufferSize];
				int n = port.read(buffer);
				if (n > 0)
					listener.onDataReceived(Arrays.copyOf(buffer, n));
			}
		} catch (Exception e) {
			if (running)
				listener.onError(e);
		}
		running = false;
		writer.interrupt();
	}
}
