// Stand-in for the Sony SmartWatch SDK's registration information base class (what an extension
// tells the host application about itself), which the app imports under its own package.
package unnamed;

import android.content.ContentValues;

public abstract class RegistrationInfo {
	public abstract int getApiVersion();

	public abstract boolean matchesAppVersion(int width, int height);

	public abstract boolean isAvailable();

	public abstract ContentValues toContentValues();
}
