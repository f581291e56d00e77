/*
 * Front end for in-app billing through the Play Store billing service. The constructor binds to
 * the service, and BillingServiceConnection fills billingService once the bind completes. Each
 * query starts a new thread running a task that reads billingService, context and events from this
 * object and reports JSON to a script callback. launchPurchaseFlow runs on the caller's thread and
 * needs a connected service and a context that is the IOIOScript activity.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.BillingService;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

public final class PlayStoreBilling {
	Context context;
    IEvent events;
    private ServiceConnection connection;
    /**
     * Comma-separated SKU lists rebuilt by PurchasesQueryTask on its worker thread; volatile so
     * other threads see the latest string.
     */
    public volatile static String purchasedSkus = "";
    public volatile static String subscribedSkus = "";
    BillingService billingService;
	

	public PlayStoreBilling(Context context, IEvent events) {
		Log.d("Nxt", "Creating PlayStore object");
		this.context = context;
		this.events = events;
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package limits the bind to the Play Store app.
		serviceIntent.setPackage("com.android.vending");
		connection = new BillingServiceConnection(this);
		this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
	}
	
	public final void queryPurchases(String callback, String type) {
		// Every call gets its own thread, so overlapping queries may run and finish in any order.
		new Thread(new PurchasesQueryTask(this, type, callback)).start();
	}
	
	public final void querySkuDetails(String skus, String callback, String type) {
		new Thread(new SkuDetailsTask(this, skus, type, callback)).start();
	}
	
	/**
	 * The callback is stored on the activity before the buy intent is started, and the purchase
	 * result later arrives in the activity's onActivityResult with request code 55. A type
	 * containing "subs" buys a subscription and any other type a one-time item.
	 */
	public final void launchPurchaseFlow(String sku, String payload, String callback, String type) throws IntentSender.SendIntentException, RemoteException {
		((IOIOScript)this.context).m_productCallback = callback;
		Bundle buyIntentBundle;
		if (type.toLowerCase().contains("subs"))
			buyIntentBundle = billingService.getBuyIntent(3, this.context.getPackageName(),
					sku, "subs", payload);
		else
			buyIntentBundle = billingService.getBuyIntent(3, this.context.getPackageName(), 
					sku, "inapp", payload);

		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		 
		((Activity)this.context).startIntentSenderForResult(pendingIntent.getIntentSender(),
		   55, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
		   Integer.valueOf(0).intValue());
	}
}
