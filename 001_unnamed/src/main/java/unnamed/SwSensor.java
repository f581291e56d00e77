/*
 * Controls a smartwatch sensor in one of two modes. If a SmartWatchService instance existed when a
 * SwSensor was built, calls go straight to it; otherwise start and stop send messages through the
 * bridge's messenger. The backend field is static, so each construction replaces it for all
 * instances and for the static methods. Until a non-null backend is captured, those static methods
 * do nothing or return false.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

/** You can think this is a class representative for script. */
public final class SwSensor
{
	private String callback;
	private ServiceBridge service;
	private String type;

	private static String LOG_TAG = "Nxt";

	private static SmartWatchService backend;

	public SwSensor(ServiceBridge service, String type, String freq)
	{

		Log.d(LOG_TAG, "Creating SwSensor...");
		this.service = service;
		this.type = type;

		freq = freq.toLowerCase();
		this.backend = SmartWatchService.instance;

	}

	public static void setGain(float gain)
	{
		if (backend != null)
			backend.throttleMs = gain;
	}

	/** Enables / disables sensor calibration */
	public static void setEnabled(boolean enabled)
	{
		if (backend != null)
			backend.setCalibrating(enabled);
	}

	public static boolean isActive()
	{
		if (backend != null)
			return backend.isCalibrated();
		else
			return false;
	}

	public final void start()
	{
		if (backend != null)
		{
			backend.startSensor(type);
		}
		else
		{
			Log.d(LOG_TAG, "Sending 'startsensor' message: type=" + this.type + " cb=" + this.callback);
			// The start request uses message code 30 and the stop request uses 31. The bundle
			// carries the sensor type and any callback set beforehand.
			Message msg = Message.obtain(null, 30, 0, 0);

			Bundle bundle = new Bundle();
			bundle.putString("type", this.type);
			bundle.putString("callback", this.callback);
			msg.setData(bundle);

			try
			{
				// If there is no messenger, the message is dropped without notice.
				if (service.serviceMessenger != null)
				{
					service.serviceMessenger.send(msg);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	/** Assign a callback */
	public final void setCallback(String callback)
	{
		// In message mode the name is only stored and is sent with the next start, so it must be
		// set before start is called. In direct mode it goes to the backend at once.
		if (backend != null)
		{
			backend.callbackName = callback;
		}
		else
		{
			this.callback = callback;
		}
	}

	/** Turn off and disable sensor */
	public final void stop()
	{
		if (SwSensor.backend != null)
		{
			SwSensor.backend.stopSensor();
		}
		else
		{
			Log.d(LOG_TAG, "Sending 'stopsensor' message");
			Message msg = Message.obtain(null, 31, 0, 0);

			Bundle bundle = new Bundle();
			bundle.putString("type", this.type);
			msg.setData(bundle);

			try
			{
				if (service.serviceMessenger != null)
				{
					service.serviceMessenger.send(msg);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

}
