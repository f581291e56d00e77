package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.INetComms;
import com.lanrino.ioioscript.NotifyClickAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * Script-facing network client. TCP and Bluetooth go through an INetComms, and UDP uses a
 * DatagramSocket. Framed transports prefix each message with a 4-byte little-endian length, while
 * transports named "raw" send bytes unchanged.
 */
final class NetClient implements IBase 
{
	static String tag = "Nxt";
	/**
	 * Shared by all instances and incremented on each startDownload, so every download gets its
	 * own notification id and intent action; the first one is 1.
	 */
	private static int notificationId = 0;

	final BroadcastReceiver cancelReceiver = new CancelReceiver(this);

	Context context;
	IEvent eventListener;
	/**
	 * 1 means a cancel was requested. It is reset to 0 at the start of each downloadFile.
	 */
	int cancelled = 0;
	private DatagramSocket datagramSocket;
	private DatagramPacket receivePacket;
	private DatagramPacket sendPacket;
	private byte[] receiveBuffer;
	private String transport;
	NotificationManager notificationManager; 
	private WifiManager wifiManager;
	private Context appContext;
	private int progress = 0;
	INetComms comms;
	
    boolean autoReceiving = false;
	String connectCallback;
	String fileCallback;
	String dataCallback;
	boolean framed = true;  // True if we're operating in framed mode (data prefixed by a 4-byte size)
    	
    /**
     * Construct interface
     */
    public NetClient(Context context, IEvent eventListener, String transport) 
    {
		this.context = context;	
		this.eventListener = eventListener;
		// The transport is matched by case-insensitive substring. For example, "TCP-Raw" gives TCP
		// comms in unframed mode.
		this.transport = transport.toLowerCase();
		if (this.transport.contains("raw"))
			framed = false;
		
		// Construct the transport-specific comms object, if necessary
		if (this.transport.contains("tcp"))
		{
			// The checks run in the order tcp, bt, udp, so the first match wins. For udp, and for
			// an unknown transport, comms stays null.
			comms = new TcpSocketComms(this.context);
		}
		else if (this.transport.contains("bt"))
		{
			// Below ECLAIR, comms stays null for bt.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)	// Bluetooth available in 2.0+ only
				comms = new BluetoothHelper(this.context);
		}
		else if (this.transport.contains("udp"))  // UDP
		{
			Log.d(tag, "Transport = UDP");
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			// Create multicast lock
			WifiManager.MulticastLock lock = wifiManager.createMulticastLock("Nxt_udp");
			// Lets Wi-Fi deliver broadcast and multicast packets to the UDP socket.
			lock.acquire();
		}
		else
		{
			this.eventListener.OnError(" Unknown transport type!");	
		}
    }
    
	/**
	 * Download a file
	 * @param fileName = Destination file name
	 * @param notification = If non-null, will be used to update UI with progress info
	 * @return Size of the downloaded file in bytes
	 */
	int downloadFile(String fileName, Notification notification) 
	{
		/*
		 * Receive file protocol
		 * Byte stream is used to transfer files wrapped in the following format:
		 * 1. 4-byte size field - tells the size of the file in bytes (32 bit little endian)
		 * 2. Data: parsed and written to file.
		 */		

		Log.d(tag, "Receiving file...");
		OutputStream out = null;
		// Reset per download, so a cancel left over from an earlier download does not stop this
		// one.
		cancelled = 0;
		progress = 0;
		
		// Set timeout
		float oldTimeout = comms.GetTimeout(); // Save old timeout
		// The previous timeout is saved and put back before returning.
		comms.SetTimeout(10);
		
		// Download into a temp file, renamed when complete
		String tempName = fileName + "_tmp";
		// Open and prepare file
		File file = new File(tempName);
		// The download always starts from an empty temp file. The destination name is only touched
		// once every byte has arrived, so a failed download leaves an existing destination file
		// unchanged.
		if(file.exists())
			file.delete();
		Log.d(tag, "Opening file\r\n");
		try 
		{
			file.createNewFile();
		} 
		catch (Exception e) 
		{
			eventListener.OnError("Can't create file " + tempName + " : " + e.toString());
			comms.SetTimeout(oldTimeout);
			return 0;
		}
		
		int totalRead = 0; 
		int totalSize = 0;
		// As an int this is -1. It is replaced by the header value before it is used.
		int expectedSize = 0xFFFFFFFF;
		try 
		{
			// Read total mesg.size
			byte[] sBuf = new byte[4];  
			comms.Receive(sBuf, 4);
			// Little-endian decode: bytes 10 27 00 00 give 0x2710 = 10000. Masking with 0x0ff
			// stops negative bytes from sign-extending into the higher bits.
			totalSize = (sBuf[0]&0x0ff) | ((sBuf[1]&0x0ff)<<8) | ((sBuf[2]&0x0ff)<<16) | ((sBuf[3]&0x0ff)<<24);

			// Validate length field for sanity
			expectedSize = totalSize;
			Log.d(tag, "MsgSize=" + totalSize);
			// The limit is 100*1024*1000 = 102,400,000 bytes.
			if (totalSize > (100*1024*1000)){
				Log.d(tag, "INVALID MESSAGE SIZE");
				return 0;
			}

			// Open download stream
			out = new FileOutputStream(file);

			// Write file out to disk
			while (cancelled == 0) 
			{ 	
				byte[] buf = new byte[10240];  // Max. amount of data to receive
				// Each pass takes at most 10240 bytes. For example, 25000 bytes arrive as blocks
				// of 10240, 10240 and 4520.
				int bytesRead = Math.min(buf.length, totalSize);

				// The return value of Receive is not used, so the full requested count is counted
				// as read.
				comms.Receive(buf, bytesRead);  // Receive data
				// Progress below is computed with 100L so totalRead*100 is done in long
				// arithmetic; 30,000,000*100 would overflow an int. A size header of 0 makes that
				// division by zero, which ends in the catch and returns 0.
				totalRead += bytesRead;
				totalSize -= bytesRead;

				// Update progress indicator
				progress = (int)(totalRead*100L/expectedSize);
				Log.d(tag, "Progress = " + Integer.toString(progress) + "%");
				if (notification != null)
					updateNotification(notification, progress, fileName);

				// Write the block to disk
				out.write(buf, 0, bytesRead);
				if (totalRead >= expectedSize) 
				{
					Log.d(tag, "END OF MESSAGE.\r\n");
					Log.d(tag, "Closing file.\r\n");
					out.flush();
					out.close();
					
					// Download complete.  Rename to the correct name.
					File newFile = new File(fileName);
					if(newFile.exists())  // If destination file exists, delete it first
						newFile.delete();
					file.renameTo(newFile);

					// Update progress indicator
					progress = 100;
					
					// Reset comms timeout
					comms.SetTimeout(oldTimeout);
					
					return totalRead; // Return size of downloaded file
				}
				// cancelled is checked once per pass, so a cancel takes effect between blocks, not
				// in the middle of a Receive.
				Thread.sleep(1);  // Write interval
			}
			
			// We only get here if cancelled
			if (cancelled != 0)
				Log.d(tag, "Download cancelled");
		} 
		catch (Exception e) 
		{
			eventListener.OnError("Can't download file " + fileName + " : " + e.toString());
		} 
		// Remove the partially downloaded file
		{
			// Reached after a cancel or an exception. The success path has already returned.
			try 
			{
				Log.d(tag, "Closing and deleting file");
				if (out != null)
					out.close();
				file.delete();
			} catch (Exception e) { }
		}
		comms.SetTimeout(oldTimeout);
		return 0;
	}

	/**
	 * Update notification message
	 * @param notification
	 * @param progress
	 * @param fileName
	 */
	private void updateNotification(Notification notification, int progress, String fileName) 
	{
		// At 100% the notification opens the file as audio when clicked, and the media scanner is
		// asked to index it.
		if (progress == 100)  // If we're complete, make the message clickable
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri tempUri = Uri.parse(fileName);
			intent.setDataAndType(tempUri,"audio/*");
			notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			notification.contentView.setTextViewText(R.id.message_text, "Select to play file");
			
			// Notify system of new tracks
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, tempUri));
		}
		notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
		// Uses the static notificationId, which is the id from the most recent startDownload.
		notificationManager.notify(notificationId, notification);
	}

    /***************************************************************
     * @return TRUE if success, FALSE if failure 
     ***************************************************************/
    final boolean connect(String hostName, int portNum) 
	{
    	// Returns false both when Open fails and when it throws; a throw is also reported through
    	// OnError.
    	boolean result = false;
		try 
		{
			result = comms.Open(hostName, portNum);
		} 
		catch (Exception e) 
		{
			eventListener.OnError("Connect failed: " + e.toString());
		}
    	return result;
	}
    
    /*******************************************************
     * Receive a message from the other party
     * @return String - received mesg, null for failure
	 * @param charset - character set to use (ascii, utf16 etc)
     ********************************************************/
	final String receiveText(String charset) 
	{
		// Returns null on failure. Framed mode returns exactly one message, and raw mode returns
		// whatever arrived.
		String response = null;
    	try 
    	{
			if (framed)  // If we're operating in message-framing mode
			{
				// Read total mesg.size
				byte[] sBuf = new byte[4];  
				comms.Receive(sBuf, 4);
				int totalSize = (sBuf[0]&0x0ff) | ((sBuf[1]&0x0ff)<<8) | ((sBuf[2]&0x0ff)<<16) | ((sBuf[3]&0x0ff)<<24);

				// Validate length field for sanity
				Log.d(tag, "MsgSize=" + totalSize);
				// The limit is 1000*1024 = 1,024,000 bytes. Past a bad header the stream cannot be
				// split into messages, so the connection is dropped. That also clears
				// autoReceiving, which ends AutoReceiveTask.
				if (totalSize > (1000*1024)){
					Log.d(tag, "INVALID MESSAGE SIZE.");
					disconnect();
					return null;
				}
				// A header with the top bit set decodes as a negative size. Allocating the array
				// then throws, and null is returned.
				byte[] buf = new byte[totalSize];
				comms.Receive(buf, totalSize);  // Receive data
				response = new String(buf, charset);
			}
			else  // Raw data mode
			{
				byte[] firstByte = new byte[1];
				// The first byte is read on its own and put in front of the rest. If the second
				// read returns 0, the text is that single byte; if it returns a negative count,
				// null is returned and the byte is dropped.
				comms.Receive(firstByte, 1);  // Get first byte
				
				// Now read all remaining data
				byte[] buf = new byte[65536];
				int bytesRead = comms.Receive(buf);
				if (bytesRead >= 0)
				{
		    		// The buffer is bytesRead + 1 long: the first byte followed by bytesRead bytes
		    		// from buf.
		    		response = new String(ByteBuffer.allocate(bytesRead + 1).put(firstByte).put(buf, 0, bytesRead).array(), charset);
				}
			}
    	} 
    	catch (Exception e) 
    	{
    		eventListener.OnError("ReceiveText failed: " + e.toString());
    	}  
		finally 
		{
			return response;
		}
	}
	
	@Override  // Must implement this for the interface to compile
	public final void SetId(String id )
	{
    }
    
	/**
	 * Receive a file - synchronous or asynchronous
	 * @param fileName = Destination file name
	 * @param wait - if true, wait for download to finish before returning, 
	 * 				if false, download in the background
	 */
	public final int receiveFile(String fileName, boolean wait) 
	{
		// With wait true, the caller blocks and gets the byte count. With wait false, the call
		// returns 0 at once and the count goes to fileCallback.
		Log.d(tag, "ReceiveFile( wait="+ wait +")");
		int result = 0;
		// If we need to wait for completion, download the file & wait for completion
		if (wait == true)
		{
			result = downloadFile(fileName, null);
			if (result == 0)
				Log.d(tag, "Zero bytes read");
		}
		else  // We're running asynchronously, so start a thread to do the download.
		{
			new Thread(new ReceiveFileTask(this, this, fileName)).start();
		}
		return result;
	}
	
	/**
	 * The socket is bound to portNum only when it is first created. Later calls reuse it and
	 * ignore portNum until disconnect() or an error closes it. The timeout is in milliseconds
	 * (3000 from AutoReceiveDatagramTask), and a timeout returns null without closing the socket.
	 */
	public final String receiveDatagram(String charset, int portNum, int rcvTimeout) 
	{
		String response = null;
		try 
		{
			// Open socket if necessary
			if (datagramSocket == null)
			{
				// Create the datagram socket with a receive buffer of 180k
				datagramSocket = new DatagramSocket(portNum);
				// Each datagram is read into a 32 KB buffer, so DatagramSocket cuts longer
				// datagrams off at that size.
				datagramSocket.setReceiveBufferSize(1024*180);
				
				// Create the receive packet		
				receiveBuffer = new byte[1024*32];
				receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
			}
			
			// Set timeout
			datagramSocket.setSoTimeout(rcvTimeout);
			
			// Wait for it...
			datagramSocket.receive(receivePacket);
			
			// Convert to string
			response = new String(receivePacket.getData(),0,receivePacket.getLength(), charset);
    	} 
		catch (SocketTimeoutException e)
		{
			// Timeout expired, return null response (don't disconnect)
		}
    	catch (Exception e) 
    	{
    		// Closing and nulling the socket makes the next call create and bind a fresh one.
    		Log.e(tag, "Datagram receive failed", e);
    		if (datagramSocket != null)
    			datagramSocket.close();
    		datagramSocket = null;
    	}  
		return response;
	}	

	/*************************************
	 * setTimeout
	 ************************************/
	public final void setTimeout(float timeout)
	{
    	comms.SetTimeout(timeout);
	}

    /*************************************
     * setConnectCallback
     * Used for AutoReceive feature
     ************************************/
    public final void setConnectCallback(String callback)
    {
    	connectCallback = callback;
    }

    /******************************************************
     * Send data
	 * @param msg = message to transmit
	 * @param charset - character set to use (ascii, utf16 etc)
     ******************************************************/
    public final void sendData(String msg, String charset)
    {
    	try 
    	{
			if (framed)  // If in framed mode
			{
		    	byte[] lengthBytes = new byte[4];  // Impl. 4-byte msg size of little endian format
		    	byte[] dataBytes;
				// An empty charset means the platform default encoding.
				if ("".equals(charset))
					dataBytes = msg.getBytes();
		    	else
		    		dataBytes = msg.getBytes(charset);
		    	
		    	// The header holds the encoded byte count, not the character count, little-endian.
		    	// For example, 300 bytes give 2C 01 00 00.
		    	lengthBytes[0] = (byte)dataBytes.length;
		    	lengthBytes[1] = (byte)(dataBytes.length>>8);
		    	lengthBytes[2] = (byte)(dataBytes.length>>16);
		    	lengthBytes[3] = (byte)(dataBytes.length>>24);
		    	
		    	// Copy data & length bytes into a single array
		        byte[] data = new byte[lengthBytes.length + dataBytes.length];
		        System.arraycopy(lengthBytes, 0, data, 0, lengthBytes.length);
		        System.arraycopy(dataBytes, 0, data, lengthBytes.length, dataBytes.length);
		    	
		    	// Send bytes
				comms.Send(data, true);
			}
			else // If in raw mode
			{
		    	// Send bytes
				byte[] dataBytes;
				if ("".equals(charset))
					dataBytes = msg.getBytes();
		    	else
		    		dataBytes = msg.getBytes(charset);
	    	
				comms.Send(dataBytes, true);
			}
    	} 
    	catch (Exception e) 
    	{
			eventListener.OnError("SendData failed: " + e.toString());
    	} 
    }

    // UDP
	public final void sendDatagram(String msg, String charset, String hostName, int portNum, String msgFormat) throws IOException
    {
        if (datagramSocket == null)
        {
        	// Create socket
        	datagramSocket = new DatagramSocket (portNum);
        	if (hostName.indexOf(".255") >= 0)  // If broadcast
        		datagramSocket.setBroadcast(true);

        	datagramSocket.setSendBufferSize(1024*180);
        }

        // Lazy allocation of send packet
        if (sendPacket == null)
        	sendPacket = new DatagramPacket(new byte[1], 1, InetAddress.getByName(hostName),portNum);
        // Address and port are set on every call, so one packet object serves any destination.
        sendPacket.setAddress(InetAddress.getByName(hostName));
        sendPacket.setPort(portNum);

        msgFormat = msgFormat.toLowerCase();
        // The message is a comma-separated list. In hex, "0A,ff" gives 0x0A 0xFF; in bytes
        // (decimal), "10,255" gives the same. Only the low 8 bits are kept, so 256 becomes 0. A
        // space or an empty item throws NumberFormatException to the caller.
        if (msgFormat.contains("hex") || msgFormat.contains("bytes"))
        {
        	boolean isHex = msgFormat.contains("hex");
        	// Convert string to byte array (comma delimited)
    		String[] split = msg.split(",");
    		byte[] buf = new byte[split.length]; 
    		for (int i=0; i<split.length; i++)
    		{
    			int radix = isHex? 16 : 10;
    			buf[i] = (byte) Integer.parseInt(split[i], radix);
    		}
    		// Send data
    		sendPacket.setData(buf, 0, buf.length); 
            datagramSocket.send(sendPacket);   
        }
        else // ASCII
        {
    		byte[] buf;
			if ("".equals(charset))
				buf = msg.getBytes();
	    	else
	    		buf = msg.getBytes(charset);

			sendPacket.setData(buf, 0, buf.length); 
            datagramSocket.send(sendPacket);    
        }
    }
    
    
    /*******************************************************
     * Check if device is enabled
     * @return True if enabled (Bluetooth adapter turned on).
     *******************************************************/
    public final boolean isEnabled()
    {
    	boolean result = false;
		try 
		{
			result = comms.IsEnabled();
		} 
		catch (Exception e) 
		{
			eventListener.OnError("IsEnabled failed: " + e.toString());
		}
			
    	return result;
    }

    
    /***************************************************************
     * Connect in the background
     * @return TRUE immediately, the result is passed to the connect callback 
     ***************************************************************/
    public final boolean connectAsync(String hostName, int portNum) 
	{
		// Start a thread to handle connecting.  When complete, fire the OnConnect event
		new Thread(new NetConnectTask(this, hostName, portNum)).start();
    	return true;  // Return 'true' immediately, process in background
	}
    

	/*****************************************************
	 * Set up receiving in background
	 * @param charset - character set to use (ascii, utf16 etc)
	 ******************************************************/
    public final boolean autoReceiveText(String hostName, int portNum, String charset) 
    {
    	// Set before the thread starts, so the loop's first check sees true.
    	autoReceiving = true;
    	new Thread(new AutoReceiveTask(this, this, hostName, portNum, charset)).start();
		return true;	
    }
	
    /*************************************
     * setfileCallback
     ************************************/
    public final void setFileCallback(String callback)
    {
    	fileCallback = callback;
    }

	/********************************************
	 * Set up UDP receive in background
	 * @param charset - character set to use (ascii, utf16 etc)
	 ********************************************/
	public final void autoReceiveDatagram(String charset, int portNum) 
	{
    	autoReceiving = true;
    	new Thread(new AutoReceiveDatagramTask(this, this, charset, portNum)).start();
	}
    
	/*********************************************
     * Sends an array of bytes specified in script
     * @param bytes = array of bytes, separated by commas
     *********************************************/
    public final void sendBytes(String bytes, String msgFormat)
    {
    	try 
    	{
        	msgFormat = msgFormat.toLowerCase();
        	boolean isHex = msgFormat.contains("hex");
        	// Convert string to byte array (comma delimited)
    		String[] split = bytes.split(",");
    		byte[] buf = new byte[split.length]; 
    		for (int i=0; i<split.length; i++)
    		{
    			int radix = isHex? 16 : 10;
    			// Parsing follows the same rules as in sendDatagram, but errors here are reported
    			// through OnError instead of being thrown.
    			buf[i] = (byte) Integer.parseInt(split[i], radix);
    		}
    		// Send
    		comms.Send(buf, true);
		} 
		catch (Exception e) 
		{
			eventListener.OnError("SendBytes failed: " + e.toString());
		}
    }

    /*******************************************************
     * Check if device is connected
     * @return True if connected.
     *******************************************************/
    public final boolean isConnected()
    {
    	boolean result = false;
		try 
		{
			result = comms.IsConnected();
		} 
		catch (Exception e) 
		{
			eventListener.OnError("IsConnected failed: " + e.toString());
		}
    	return result;
    }
    
    /***************************************************************
     * Disconnect from remote device
     ***************************************************************/
    public final void disconnect() 
    {
		try 
		{
	    	// Cleared first, so both background loops stop at their next check.
	    	autoReceiving = false;
			if (datagramSocket != null)
				datagramSocket.close();
			datagramSocket = null;
			comms.Close();
		} 
		catch (Exception e) 
		{
			eventListener.OnError("Disconnect failed: " + e.toString());
		}
    }
        
	/********************************************
	 * Sets up callback for data reception 
	 ********************************************/
	public final void setDataCallback(String callback) 
	{
		dataCallback = callback;
	}

	public final String getBroadcastAddress()
	{
		String result = null;
		try
		{
			// wifiManager is set only for udp. With any other transport this throws, the error is
			// logged and null is returned.
			DhcpInfo dhcp = wifiManager.getDhcpInfo();
			if (dhcp == null) 
			{
				Log.d(tag, "Could not get dhcp info");
				return null;
			}
			
			int mask = dhcp.netmask;
			int broadcast = ((dhcp.ipAddress & mask) | ~mask);
			byte[] quads = new byte[4];
			for (int k=0; k<4; k++)
				quads[k] = (byte) ((broadcast >> k*8) & 0xFF);
			InetAddress address = InetAddress.getByAddress(quads);
			result = address.getHostAddress();
		} 
		catch (Exception e)
		{
			Log.e(tag, "Could not get broadcast address", e);
			result = null;
		}
		
		return result;
	}
	
	
	/*******************************************************
     * Receive a message from the other party - If there is a message available.
     * Don't wait for a message
     * @return String - received mesg, null indicates error
	 * @param charset - character set to use (ascii, utf16 etc)
     ********************************************************/
	public final String receiveAvailableText(String charset) 
	{
		String response = null;
    	try 
    	{
			byte[] buf = new byte[65536];
			// Returns what Receive gives, up to 65536 bytes. A count of 0 gives "", and a negative
			// count gives null.
			int bytesRead = comms.Receive(buf);
			
			if (bytesRead >= 0)
			{
	    		response = new String(buf, 0, bytesRead, charset);
			}
    	} 
    	catch (Exception e) 
    	{
    		eventListener.OnError("ReceiveText failed: " + e.toString());
    	}  
		finally 
		{
			return response;
		}
	}

	/**************************************************
	 *  Receive a message as an array of hex encoded bytes
	 * @param msgFormat - HexString = comma separated hex data, otherwise a bracketed array of 0x-prefixed values
	 **************************************************/
	public final String receiveBytes(String msgFormat) 
	{
		String resultStr = null;
		try 
		{
        	msgFormat = msgFormat.toLowerCase();
        	// The hex form is quoted, comma-separated and unpadded, so bytes 0A FF give "A,FF".
        	// The other form is [0xa,0xff]. With zero bytes the result is an empty pair of quotes
        	// or brackets.
        	boolean isHexString = msgFormat.contains("hex");

        	byte[] buf = new byte[65536];
        	int bytesRead = comms.Receive(buf);
        	
			if (bytesRead >= 0)  // If we have data,
			{
				// Format a string with the hex bytes
				StringBuilder sb = new StringBuilder("");
				for (int k=0; k<bytesRead; k++)
				{
					int b = buf[k] & 0xFF;
					if (k>0) sb.append(",");  // Start with comma, don't end with comma
					if (isHexString)
					{
						sb.append(Integer.toHexString(b).toUpperCase());
					}
					else
						sb.append("0x" + Integer.toHexString(b));
				}
				
				// Enclose in quotes or square brackets
				if (isHexString)
					sb.insert(0, "\"");
				else
					sb.insert(0, "[");
				
				if (isHexString)
					sb.append("\"");
				else
					sb.append("]");

				resultStr = sb.toString();
			}
		} 
		catch (Exception e) 
		{
			eventListener.OnError("ReceiveBytes failed: " + e.toString());
		}
		finally
		{
			return resultStr;
		}
	}
	
	/***********************************
	 * Start file download
	 **********************************/
	public final void startDownload(String fileName) 
	{
		// Get notification manager
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	
		// Start a new notification
		// Create intent to handle a click on the notification.
		Intent intent = new Intent(context, NotifyClickAct.class);
		
		// Clicking the notification bar will launch the intent.
		// Set action to a unique number so more than 1 intent can be started.
		intent.setAction(""+ (++NetClient.notificationId) );

		// Create a Pending Intent
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);  

		// Create filter for broadcasted intents
		IntentFilter filter = new IntentFilter("Cancel");
		// One receiver object handles both "Cancel" and "Retry". CancelReceiver unregisters it
		// when it handles "Cancel". Each download gets its own intent action from notificationId,
		// so its PendingIntent stays separate even though the request code is 0.
		context.registerReceiver(cancelReceiver, filter);
		IntentFilter filter2 = new IntentFilter("Retry");
		context.registerReceiver(cancelReceiver, filter2);

		// Create notification
		Notification notification = new Notification(R.drawable.icon, "Downloading...", System.currentTimeMillis()); 
		notification.contentView = new RemoteViews(appContext.getPackageName(), R.layout.download);
		notification.contentIntent = contentIntent;
		notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon);
		notification.contentView.setTextViewText(R.id.status_text, fileName);
		notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);

		// Show the notification
		notificationManager.notify(notificationId, notification);

		// The id is passed by value to DownloadFileTask, so a later download does not change which
		// notification this task removes.
		Log.d(tag, "DownloadFile:   id = " + notificationId);
				
		// Run download in a new thread, so receive finishes immediately
		new Thread(new DownloadFileTask(this, this, fileName, notification, notificationId)).start();
	}


}
