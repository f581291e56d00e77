/*
 * Server-side base for the licensing binder interface. asInterface returns the local
 * implementation when the binder holds one and otherwise wraps it in a LicensingServiceProxy.
 * onTransact answers interface queries with the token and unpacks transaction 1 in the same field
 * order the proxy writes, then calls the subclass's checkLicense.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicensingService;

public abstract class LicensingServiceStub extends Binder implements ILicensingService
{
	public static ILicensingService asInterface(IBinder iBinder)
	{
		if (iBinder == null) return null;

		IInterface iInterface = iBinder.queryLocalInterface("com.lanrino.ioioscript.ILicensingService");

		if ((iInterface == null) || !(iInterface instanceof ILicensingService)) return new LicensingServiceProxy(iBinder);
		else return (ILicensingService)iInterface;
	}

	@Override
	public boolean onTransact(int n, Parcel srcParcel, Parcel dstParcel, int n2) throws RemoteException
	{
		switch (n)
		{
			default:
			{
				return super.onTransact(n, srcParcel, dstParcel, n2);
			}

			case INTERFACE_TRANSACTION:
			{
				dstParcel.writeString("com.android.vending.licensing.ILicensingService");
				return true;
			}

			// checkLicense
			case 1:
			{
				// enforceInterface rejects a parcel whose token does not match before any field is
				// read.
				srcParcel.enforceInterface("com.android.vending.licensing.ILicensingService");
				this.checkLicense(srcParcel.readLong(), srcParcel.readString(), LicenseResultListener.asInterface(srcParcel.readStrongBinder()));
				return true;
			}
		}
	}
}
