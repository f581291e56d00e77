// Stand-in for the Sony SmartWatch SDK's Registration API class (not on Maven Central): only the
// base content URI of the host application's registration provider, which the *Uris files read.
package com.sonyericsson.extras.liveware.aef.registration;

import android.net.Uri;

public class Registration {
	/** Base URI of the host's registration provider. */
	public static final Uri a = Uri.parse("content://com.sonyericsson.extras.liveware.aef.registration");
}
