/*
 * Binder stub for the licensing result callback: the constructor registers this object under the
 * descriptor, and transaction 1 is unmarshalled into verifyLicense, which subclasses supply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;

public abstract class LicenseResultListener extends Binder implements ILicenseResultListener
{
	private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

	public LicenseResultListener()
	{
		attachInterface(this, DESCRIPTOR);
	}

	public static ILicenseResultListener asInterface(IBinder iBinder)
	{
		if (iBinder == null) return null;
		// Yields only an in-process object; for a binder from another process the query gives
		// null, so null is returned.
		return (ILicenseResultListener)iBinder.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int n, Parcel srcParcel, Parcel dstParcel, int n2) throws RemoteException
	{
		// transaction 1 is verifyLicense
		if (n != 1) return super.onTransact(n, srcParcel, dstParcel, n2);
		srcParcel.enforceInterface(DESCRIPTOR);
		this.verifyLicense(srcParcel.readInt(), srcParcel.readString(), srcParcel.readString());
		return true;
	}
}
