package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

/**
 * Interface containing the URIs for the display API
 */
public interface DisplayUris {
	/** Uri to the display table. */
	public static final Uri displayUri = Uri.withAppendedPath(Registration.a, "display");
}
