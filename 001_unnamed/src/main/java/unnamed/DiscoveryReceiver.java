/*
 * Handles Bluetooth discovery broadcasts for a DeviceListActivity. Each found device that is not
 * bonded and that passes the address filter is added to the new-devices adapter as name, newline,
 * address; DeviceSelectListener reads the last 17 characters of that row back as the address. When
 * discovery finishes, the progress indicator is hidden, the title is reset, and a none-found row
 * is added if no rows were listed.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.DeviceListActivity;

public final class DiscoveryReceiver extends BroadcastReceiver {

    private DeviceListActivity activity;

    public DiscoveryReceiver(DeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.d("DeviceListActivity", "Found - " + device.getName());
            // If it's already paired, skip it, because it's been listed already
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // An empty filter accepts every device; otherwise the test is a case-sensitive
                // prefix, so filter "00:11" keeps "00:11:22:33:44:55".
                if (DeviceListActivity.getAddressFilter(activity).length() == 0 ||
                        device.getAddress().startsWith(DeviceListActivity.getAddressFilter(activity))) {
                    DeviceListActivity.getNewDevicesAdapter(activity).add(device.getName() + "\n" + device.getAddress());
                }
            }
            // When discovery is finished, change the Activity title
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            Log.d("DeviceListActivity", "Finished");
            activity.setProgressBarIndeterminateVisibility(false);
            activity.setTitle(R.string.select_device);
            // The placeholder row is added only when discovery produced no rows at all.
            if (DeviceListActivity.getNewDevicesAdapter(activity).getCount() == 0) {
                String noDevices = activity.getResources().getText(R.string.none_found).toString();
                DeviceListActivity.getNewDevicesAdapter(activity).add(noDevices);
            }
        }
    }
}
