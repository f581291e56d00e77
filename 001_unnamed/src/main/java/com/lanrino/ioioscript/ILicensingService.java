/*
 * Binder call that starts a license check for a package, with a nonce and a result listener.
 */
package com.lanrino.ioioscript;

import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface
{
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;
}
