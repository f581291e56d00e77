/*
 * Stand-in for the store's in-app billing service (outside code, not served). It answers unpaid: no purchases,
 * no item details, and a purchase never completes (the buy intent leads nowhere and no result comes back).
 * Only a test's own call to addPurchase makes it answer paid; nothing in the app calls it.
 * Reached with action com.android.vending.billing.InAppBillingService.BIND.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.BillingServiceStub;

public class InAppBillingService extends Service
{
	private static final List<String[]> purchases = new CopyOnWriteArrayList<String[]>();

	public static void addPurchase(String type, String sku, String purchaseData)
	{
		purchases.add(new String[] { type, sku, purchaseData });
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new BillingServiceStub()
		{
			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", 0);
				bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
				return bundle;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", 0);
				// The buy intent wraps an empty Intent, so it opens nothing; the store's own
				// service returns one that starts its purchase screen.
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return bundle;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			{
				ArrayList<String> skus = new ArrayList<String>();
				ArrayList<String> data = new ArrayList<String>();
				for (String[] purchase : purchases)
					if (purchase[0].equals(type))
					{
						skus.add(purchase[1]);
						data.add(purchase[2]);
					}
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", 0);
				bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
				bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				return bundle;
			}
		};
	}
}
