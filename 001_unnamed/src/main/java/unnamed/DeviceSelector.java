package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lanrino.ioioscript.DeviceListActivity;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;

/**
 * Opens the Bluetooth device picker (request 1); the picked device's name and address go to the
 * callback set with setResult. Only addresses starting with the filter are listed ("" lists all).
 */
public final class DeviceSelector implements IBase
{
	private Context context;

	public DeviceSelector(Context context, String filter)
	{
		this.context = context;
		// The picker opens as soon as this is constructed. The context must be an IOIOScript, or
		// the cast throws.
		Intent intent = new Intent(context, DeviceListActivity.class);
		intent.putExtra("address_filter", filter);
		((IOIOScript) this.context).startActivityForResult(intent, 1);
	}

	public final void SetId(String id) {
	}

	/**
	 * Kept on the activity, so a later selector's callback replaces this one.
	 */
	public final void setResult(String function) {
		((IOIOScript) context).m_deviceCallback = function;
	}
}
