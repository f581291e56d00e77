/*
 * A local binder base: the constructor attaches this object under the descriptor, and asInterface
 * returns it for its own binder and null for a null or remote one.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;

import com.lanrino.ioioscript.BillingService;

public abstract class BillingServiceStub extends Binder implements BillingService
{
	private static final String DESCRIPTOR = "com.lanrino.ioioscript.BillingService";

	public BillingServiceStub()
	{
		attachInterface(this, DESCRIPTOR);
	}

	public static BillingService asInterface(IBinder iBinder)
	{
		if (iBinder == null) return null;
		return (BillingService)iBinder.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}
}
