/*
 * Binder callback that takes a license check's response code, signed data and signature.
 */
package com.lanrino.ioioscript;

import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface
{
	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;
}
