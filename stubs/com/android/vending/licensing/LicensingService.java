/*
 * Stand-in for the store's licensing service (outside code, not served). It always refuses: every check is
 * answered "not licensed" (response 1, nothing signed) through the listener the client hands it, after the call
 * has returned, as a remote service answers. Reached with action com.android.vending.licensing.ILicensingService.
 */
package com.android.vending.licensing;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.ILicenseResultListener;

import unnamed.LicensingServiceStub;

public class LicensingService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return new LicensingServiceStub()
		{
			@Override
			public IBinder asBinder()
			{
				return this;
			}

			@Override
			public void checkLicense(long nonce, String packageName, final ILicenseResultListener listener)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						try
						{
							// Unlike the store's service, which signs its answer, the signed data
							// and signature here are always null.
							listener.verifyLicense(1, null, null);
						}
						catch (RemoteException e)
						{
							Log.e("LicensingService", "Listener gone.", e);
						}
					}
				});
			}
		};
	}
}
