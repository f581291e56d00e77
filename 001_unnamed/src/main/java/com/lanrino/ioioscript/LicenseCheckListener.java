/*
 * Three callbacks: Load, Unload, and Error with a LicenseErrorCode.
 */
package com.lanrino.ioioscript;

import unnamed.LicenseErrorCode;

public interface LicenseCheckListener
{
	void Load();
	void Unload();
	void Error(LicenseErrorCode errorCode);
}
