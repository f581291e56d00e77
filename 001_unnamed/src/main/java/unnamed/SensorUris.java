package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

/**
 * Interface containing the URIs for the sensor API
 */
public interface SensorUris {
	/** Uri to the sensor table. */
	public static final Uri sensorUri = Uri.withAppendedPath(Registration.a, "sensor");
}
