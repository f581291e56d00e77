// Stand-in for the Sony SmartWatch SDK's host application information (one row of the host's
// host_application table), which the app imports under its own package.
package unnamed;

import android.content.Context;

public class HostApplicationInfo {
	public final String packageName;
	public final long rowId;
	public final int widgetApiVersion;
	public final int controlApiVersion;
	public final int sensorApiVersion;
	public final int notificationApiVersion;
	public final int widgetRefreshRate;

	public HostApplicationInfo(Context context, String packageName, long rowId, int widgetApiVersion,
			int controlApiVersion, int sensorApiVersion, int notificationApiVersion, int widgetRefreshRate) {
		this.packageName = packageName;
		this.rowId = rowId;
		this.widgetApiVersion = widgetApiVersion;
		this.controlApiVersion = controlApiVersion;
		this.sensorApiVersion = sensorApiVersion;
		this.notificationApiVersion = notificationApiVersion;
		this.widgetRefreshRate = widgetRefreshRate;
	}
}
