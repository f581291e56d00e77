package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

/**
 * Interface containing the URIs for the device API.
 */
public interface DeviceUris {
	/** Uri to the device table. */
	public static final Uri deviceUri = Uri.withAppendedPath(Registration.a, "device");
}
