package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

/**
 * Interface containing the URIs for the sensor type API.
 */
public interface SensorTypeUris {
	/** Uri to the sensor type table. */
	public static final Uri sensorTypeUri = Uri.withAppendedPath(Registration.a, "sensor_type");
}
