/*
 * Declares one check that takes a device code and returns a LicenseState.
 */
package com.lanrino.ioioscript;

import unnamed.LicenseState;

public interface DeviceLimiter {
	public LicenseState isDeviceAllowed(String deviceCode);
}
