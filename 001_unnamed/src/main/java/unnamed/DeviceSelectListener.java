package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.DeviceListActivity;

/**
 * Returns the tapped device's address and name to the caller and closes the list.
 */
public final class DeviceSelectListener implements AdapterView.OnItemClickListener {

    private DeviceListActivity activity;

    public DeviceSelectListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        String infoText = ((TextView) view).getText().toString();

        // The "none paired" placeholder row carries no address, so tapping it does nothing.
        if (!infoText.equals(activity.getResources().getText(R.string.none_paired).toString())) {
            // Cancel discovery because it's costly and we're about to connect
            DeviceListActivity.getBluetoothAdapter(activity).cancelDiscovery();

            // Get the device MAC address, which is the last 17 chars in the View
            String address = infoText.substring(infoText.length() - 17);
            // getName can return null for a device that was never named; null is passed on as it
            // is.
            String name = DeviceListActivity.getBluetoothAdapter(activity).getRemoteDevice(address).getName();

            // Create the result Intent and include the MAC address
            Intent intent = new Intent();
            intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);
            intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, name);

            // Set result and finish this Activity
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
