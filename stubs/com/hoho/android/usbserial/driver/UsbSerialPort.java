/*
 * Stand-in for the usb-serial library's port (com.hoho.android.usbserial, served by no registry
 * here). It drives the device as a CDC ACM serial device: it claims the device's interfaces, writes
 * to the bulk OUT endpoint, reads from the bulk IN endpoint through a UsbRequest of one byte (a
 * request completes only when full), and sets line coding and control lines by control transfers.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

public class UsbSerialPort {
	private final UsbDevice device;
	private UsbDeviceConnection connection;
	private UsbEndpoint readEndpoint;
	private UsbEndpoint writeEndpoint;
	private UsbRequest request;
	private boolean dtr;
	private boolean rts;

	UsbSerialPort(UsbDevice device) {
		this.device = device;
	}

	/**
	 * Every device is driven as CDC ACM here, whatever its chip; the library picks a driver per
	 * chip.
	 */
	public void open(UsbDeviceConnection connection) throws IOException {
		this.connection = connection;
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface usbInterface = device.getInterface(i);
			connection.claimInterface(usbInterface, true);
			for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(j);
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
					continue;
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
					readEndpoint = endpoint;
				else
					writeEndpoint = endpoint;
			}
		}
		request = new UsbRequest();
		request.initialize(connection, readEndpoint);
	}

	// CDC class request to the interface
	private void control(int request, int value, byte[] data) throws IOException {
		int length = data == null ? 0 : data.length;
		if (connection.controlTransfer(0x21, request, value, 0, data, length, 5000) < 0)
			throw new IOException("Control transfer failed");
	}

	/** stopBits 1, 2, or 3 for 1.5; parity 0 none, 1 odd, 2 even, 3 mark, 4 space. */
	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
		byte format = (byte) (stopBits == 1 ? 0 : stopBits == 2 ? 2 : 1);
		control(0x20, 0, new byte[] { (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
				(byte) (baudRate >> 24), format, (byte) parity, (byte) dataBits });
	}

	public void setDTR(boolean value) throws IOException {
		dtr = value;
		control(0x22, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
	}

	public void setRTS(boolean value) throws IOException {
		rts = value;
		control(0x22, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
	}

	/** Waits for data and returns the number of bytes put into dest. */
	public int read(byte[] dest) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(dest);
		// Reads at most one byte per call, where the library's read can fill all of dest.
		if (!request.queue(buffer, 1))
			throw new IOException("Read failed");
		connection.requestWait();
		return buffer.position();
	}

	public void write(byte[] src, int timeout) throws IOException {
		if (connection.bulkTransfer(writeEndpoint, src, src.length, timeout) < 0)
			throw new IOException("Write failed");
	}

	public void close() throws IOException {
		request.close();
		connection.close();
	}
}
