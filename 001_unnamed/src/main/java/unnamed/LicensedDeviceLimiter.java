/*
 * Device limiter that accepts every device code, always reporting LICENSED.
 */
package unnamed;

import com.lanrino.ioioscript.DeviceLimiter;

final class LicensedDeviceLimiter implements DeviceLimiter
{
	@Override
	public LicenseState isDeviceAllowed(String deviceCode)
	{
		return LicenseState.LICENSED;
	}
}
