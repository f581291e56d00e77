/*
 * True only for one exact host package name; null gives false.
 */
package unnamed;

import android.content.Context;

final class SmartWatchDetector
{
	static boolean isSmartWatch2(Context context, String hostAppPackageName) {
		return "com.sonymobile.smartconnect.smartwatch2".equals(hostAppPackageName);
	}
}
