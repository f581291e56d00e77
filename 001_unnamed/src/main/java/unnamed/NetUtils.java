package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class NetUtils
{
	// The MAC address of the device's Wi-Fi
	public static String getMacAddress(Context context)
	{
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
