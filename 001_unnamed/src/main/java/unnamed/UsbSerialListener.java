/*
 * Receives serial data for a UsbSerialComms and forwards it to the script as a call to the owner's
 * callback, with the bytes base64-encoded. Errors are logged and never propagate.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

final class UsbSerialListener implements UsbReadCallback
{
	private UsbSerialComms owner;

	UsbSerialListener(UsbSerialComms owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onError(final Exception e)
	{
		Log.e(UsbSerialComms.LOG_TAG, "Runner stopped.", e);
	}

	@Override
	public final void onDataReceived(byte[] data)
	{
		try
		{
			String message = new String(data, "US-ASCII");
			Log.d(UsbSerialComms.LOG_TAG, "USB Data received:" + message);

			if (owner.callback != null)
			{
				// Hand the data to the script callback as base64.
				String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

				// For callback "onData" and the bytes 0x41 0x42, the event text is
				// onData(atob(\"QUI=\")), backslashes included. NO_WRAP keeps the base64 on one
				// line.
				owner.eventSink.OnEvent(owner.callback + "(atob(\\\"" + base64 + "\\\"))");
			}
		}
		catch (Exception ex)
		{
			Log.e(UsbSerialComms.LOG_TAG, "USB read failed", ex);
		}
	}
}
