/*
 * Stand-in for the usb-serial library's device driver (com.hoho.android.usbserial, served by no
 * registry here): one device, one port.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

public class UsbSerialDriver {
	private final UsbDevice device;
	private final List<UsbSerialPort> ports;

	UsbSerialDriver(UsbDevice device) {
		this.device = device;
		// Always exactly one port, where the library's drivers for multi-port chips list several.
		this.ports = Collections.singletonList(new UsbSerialPort(device));
	}

	public UsbDevice getDevice() {
		return device;
	}

	public List<UsbSerialPort> getPorts() {
		return ports;
	}
}
