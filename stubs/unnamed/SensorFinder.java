// Stand-in for the Sony SmartWatch SDK's sensor lookup on the host application, which the app
// imports under its own package. Every sensor type asked for is there.
package unnamed;

import android.content.Context;

public class SensorFinder {
	public final String hostAppPackageName;

	public SensorFinder(Context context, String hostAppPackageName) {
		this.hostAppPackageName = hostAppPackageName;
	}

	public SensorHandle getSensor(String type) {
		return new SensorHandle(type);
	}
}
