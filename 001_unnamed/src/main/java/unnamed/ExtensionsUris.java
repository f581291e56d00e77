package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

/**
 * Interface containing the URIs for the extensions API.
 */
public interface ExtensionsUris {
	/** Uri to the extension table. */
	public static final Uri extensionsUri = Uri.withAppendedPath(Registration.a, "extensions");
}
