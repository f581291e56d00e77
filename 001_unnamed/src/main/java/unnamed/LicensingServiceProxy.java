/*
 * Client-side binder proxy for the licensing service. checkLicense writes the interface token, the
 * long, the string and the listener's binder into a parcel in that order. It then sends it as a
 * one-way transaction, so no reply is read and the call returns without waiting; the parcel is
 * recycled even if transact throws.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;
import com.lanrino.ioioscript.ILicensingService;

final class LicensingServiceProxy implements ILicensingService
{
	private IBinder remote;

	LicensingServiceProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder()
	{
		return this.remote;
	}

	@Override
	public final void checkLicense(long n, String s, ILicenseResultListener iLicenseResultListener) throws RemoteException
	{
		Parcel obtain = Parcel.obtain();
		try
		{
			obtain.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
			obtain.writeLong(n);
			obtain.writeString(s);
			obtain.writeStrongBinder((iLicenseResultListener != null) ? iLicenseResultListener.asBinder() : null);
			// transaction 1 is checkLicense
			this.remote.transact(1, obtain, null, IBinder.FLAG_ONEWAY);
		}
		finally
		{
			obtain.recycle();
		}
	}
}
