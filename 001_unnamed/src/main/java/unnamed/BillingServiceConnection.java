/*
 * Receives the binding callbacks for the billing service and publishes the bound interface on
 * PlayStoreBilling, clearing it again on disconnect.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class BillingServiceConnection implements ServiceConnection {
	private PlayStoreBilling playStore;
	
	BillingServiceConnection(PlayStoreBilling p_playStore) {
		this.playStore = p_playStore;
	}
	
	   public final void onServiceConnected(ComponentName name, IBinder service) {
		   // Until this runs billingService is null, so queries and purchases made earlier fail
		   // inside their own error handling.
		   this.playStore.billingService = BillingServiceStub.asInterface(service);
		   Log.d("Nxt", "IAP Connected");
	   }

	   public final void onServiceDisconnected(ComponentName name) {
		   Log.d("Nxt", "IAP Disconnected");
		   this.playStore.billingService = null;
	   }
}
