/*
 * Holds the content URI of the registrations table, made by appending "registrations" to
 * Registration.a.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public interface RegistrationUris {
	/** Uri to the registrations table.*/
	public static final Uri registrationsUri = Uri.withAppendedPath(Registration.a, "registrations");
}
