/*
 * Builds a Bluetooth device picker: onCreate fills the paired list at once, registers
 * DiscoveryReceiver, and gives the lists and the scan button listener objects constructed with
 * this activity. The static accessors and startDiscovery take the activity as an argument, which
 * exposes its adapter, filter and new-device list to code outside the class. onDestroy undoes what
 * onCreate started: it cancels discovery and unregisters the receiver.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrino.androidscriptfree.R;

import unnamed.DeviceSelectListener;
import unnamed.DiscoveryReceiver;
import unnamed.ScanButtonListener;

/**
 * Lists the paired Bluetooth devices and, after a scan, the ones found nearby, as "name\naddress"
 * rows; only addresses that start with the "address_filter" extra are shown. The tapped device goes
 * back to the caller in EXTRA_DEVICE_ADDRESS and EXTRA_DEVICE_NAME.
 */
public class DeviceListActivity extends Activity {
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_NAME = "device_name";

	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter<String> newDevicesAdapter;
	/**
	 * The caller must supply the "address_filter" extra, because onCreate passes it straight to
	 * String.startsWith, which throws on null; an empty string lets every address through.
	 */
	private String addressFilter;
	private final DiscoveryReceiver receiver = new DiscoveryReceiver(this);

	public static String getAddressFilter(DeviceListActivity act) {
		return act.addressFilter;
	}

	public static ArrayAdapter<String> getNewDevicesAdapter(DeviceListActivity act) {
		return act.newDevicesAdapter;
	}

	public static BluetoothAdapter getBluetoothAdapter(DeviceListActivity act) {
		return act.bluetoothAdapter;
	}

	public static void startDiscovery(DeviceListActivity act) {
		act.setProgressBarIndeterminateVisibility(true);
		act.setTitle("Scanning...");
		// A scan that is already running is cancelled first, so pressing scan again restarts
		// discovery instead of adding to the old scan.
		if (act.bluetoothAdapter.isDiscovering())
			act.bluetoothAdapter.cancelDiscovery();
		act.bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; it enables the title-bar spinner that
		// startDiscovery turns on.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// Backing out leaves the result canceled.
		setResult(RESULT_CANCELED);
		setTitle(R.string.select_device);

		addressFilter = getIntent().getStringExtra("address_filter");
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		newDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// One listener serves both lists, so paired rows and newly found rows are handled alike.
		DeviceSelectListener selectListener = new DeviceSelectListener(this);

		ListView pairedList = (ListView) findViewById(R.id.paired_devices);
		pairedList.setAdapter(pairedDevicesAdapter);
		pairedList.setOnItemClickListener(selectListener);
		ListView newList = (ListView) findViewById(R.id.new_devices);
		newList.setAdapter(newDevicesAdapter);
		newList.setOnItemClickListener(selectListener);
		findViewById(R.id.button_scan).setOnClickListener(new ScanButtonListener(this));

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);

		// With the filter "00:12", an address beginning "00:12:" is listed and one beginning "AB:"
		// is skipped.
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			if (device.getAddress().startsWith(addressFilter))
				pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		// The none_paired text becomes a row of its own, and taps on it go to the same listener as
		// the device rows.
		if (pairedDevicesAdapter.getCount() == 0)
			pairedDevicesAdapter.add(getResources().getText(R.string.none_paired).toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery belongs to the adapter rather than the activity, so it is cancelled here
		// before the receiver is removed.
		bluetoothAdapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}
}
