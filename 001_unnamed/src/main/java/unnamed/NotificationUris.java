package unnamed;

import android.net.Uri;

/**
 * Base URI that SourceUris builds its path on.
 */
public final class NotificationUris {
	/** Uri to the notification table. */
	protected static final Uri notificationUri = Uri.parse("content://com.sonyericsson.extras.liveware.aef.notification");
}
