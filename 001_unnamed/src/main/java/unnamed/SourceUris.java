package unnamed;

import android.net.Uri;

/**
 * The URI ends in the "source" path segment under notificationUri.
 */
public interface SourceUris {
	/** Uri to the notification source table. */
	public static final Uri sourceUri = Uri.withAppendedPath(NotificationUris.notificationUri, "source");
}
