/*
 * On click, starts Bluetooth discovery through DeviceListActivity and removes the clicked view
 * from the layout, so the same button cannot start another scan.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.DeviceListActivity;

public final class ScanButtonListener implements View.OnClickListener {

    private DeviceListActivity activity;

    public ScanButtonListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DeviceListActivity.startDiscovery(activity);
        // Get rid of the Scan-button
        view.setVisibility(View.GONE);
    }
}
