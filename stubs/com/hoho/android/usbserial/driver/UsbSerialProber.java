/*
 * Stand-in for the usb-serial library's prober (com.hoho.android.usbserial, served by no registry
 * here): every attached USB device is taken for a serial device with one port.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

	public static UsbSerialProber getDefaultProber() {
		return new UsbSerialProber();
	}

	public List<UsbSerialDriver> findAllDrivers(UsbManager manager) {
		List<UsbSerialDriver> drivers = new ArrayList<UsbSerialDriver>();
		// The library keeps only devices its probe table knows.
		for (UsbDevice device : manager.getDeviceList().values())
			drivers.add(new UsbSerialDriver(device));
		return drivers;
	}
}
