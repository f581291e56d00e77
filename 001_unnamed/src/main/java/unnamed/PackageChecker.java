/*
 * Package helpers: a test for whether a package is installed, and filling ContentValues with this
 * app's package name.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageChecker
{
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void prepareValues(Context context, ContentValues values) {
		values.put("packageName", context.getPackageName());
	}
}
