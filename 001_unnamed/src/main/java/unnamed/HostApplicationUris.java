package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

/**
 * Interface containing the URIs for the host application API.
 */
public interface HostApplicationUris {
	/** Uri to the host application table. */
	public static final Uri hostApplicationUri = Uri.withAppendedPath(Registration.a, "host_application");
}
