/*
 * Runs on a worker thread started by PlayStoreBilling.queryPurchases and asks the billing service
 * for owned items of one type, "subs" if the type contains it and "inapp" otherwise. On a success
 * code it clears the shared static SKU lists, rebuilds the one for this type without duplicates,
 * and collects each purchase's data string into a JSON array for the callback. It then saves the
 * list as a preference and, for subscriptions, may set the premium flag. Any exception, including
 * a service that is not bound yet, is logged and swallowed, and the callback is not called.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

final class PurchasesQueryTask implements Runnable {
    private PlayStoreBilling playStore;
    private String type;
    private String callback;

	PurchasesQueryTask(PlayStoreBilling p_playStore, String p_type, String p_callback) {
		this.playStore = p_playStore;
		this.type = p_type;
		this.callback = p_callback;
	}

	public final void run() {
		try {
			String jsonArray = "";
			Log.d("Nxt", "Querying Google Play for user purchases");
			Bundle ownedItems;
			if (this.type.toLowerCase().contains("subs")) {
				ownedItems = playStore.billingService.getPurchases(3, playStore.context.getPackageName(), 
						"subs", (String)null);
			} else {
				ownedItems = playStore.billingService.getPurchases(3, playStore.context.getPackageName(), 
						"inapp", (String)null);
			}

			int response = ownedItems.getInt("RESPONSE_CODE");
			Log.d("Nxt", "Response = " + response);

			// Any response code other than 0 leaves the lists and preferences unchanged and calls
			// no callback.
			if (response == 0)
			{
				ArrayList ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
				ownedItems.getString("INAPP_CONTINUATION_TOKEN");

				PlayStoreBilling.purchasedSkus = "";
				PlayStoreBilling.subscribedSkus = "";
            
				// The item, data and signature lists are read by the same index, so entry i of
				// each describes the same purchase.
				for (int i = 0; i < purchaseDataList.size(); i++) {
					String purchaseData = (String)purchaseDataList.get(i);
					Log.d("Nxt", "purchaseData = " + purchaseData);

					String sku = (String)ownedSkus.get(i);
					Log.d("Nxt", "ownedSkus = " + ownedSkus);

					if (this.type.toLowerCase().contains("subs")) {
						// indexOf is a substring test, so a SKU whose text already appears in the
						// list is skipped; items a, b, a give "a,b".
						if (PlayStoreBilling.subscribedSkus.indexOf(sku) == -1) {
							if (PlayStoreBilling.subscribedSkus.length() > 0) {
								PlayStoreBilling.subscribedSkus = PlayStoreBilling.subscribedSkus + ",";
							}
            
							PlayStoreBilling.subscribedSkus = PlayStoreBilling.subscribedSkus + sku;
						}
					} else {
						if (PlayStoreBilling.purchasedSkus.indexOf(sku) == -1) {
							if (PlayStoreBilling.purchasedSkus.length() > 0) {
								PlayStoreBilling.purchasedSkus = PlayStoreBilling.purchasedSkus + ",";
							}
            
							PlayStoreBilling.purchasedSkus = PlayStoreBilling.purchasedSkus + sku;
						}
					}

					// The signature is only logged; nothing here checks it.
					if (signatureList != null) {
						String signatureValue = (String)signatureList.get(i);
						Log.d("Nxt", "signature = " + signatureValue);
					}
            	
					if (jsonArray.length() > 0) {
						jsonArray = jsonArray + ",";
					}

					// Each data string is escaped before it is joined; two purchases give
					// callback([first,second]).
					jsonArray = jsonArray + ExtensionUtils.escapeQuotedString(purchaseData);
				}
            
				if (this.callback != null)
					this.playStore.events.OnEvent(this.callback + "([" + jsonArray + "])");

				if (this.type.toLowerCase().contains("subs")) {
					Log.d("Nxt", "s_subscribed = " + PlayStoreBilling.subscribedSkus);
					// Saved under "_Subscriptions" for subscriptions and "_Purchases" otherwise,
					// both with the "spremote" argument.
					FileUtils.setPref(playStore.context, "_Subscriptions", PlayStoreBilling.subscribedSkus, "spremote");
					// The premium flag is only ever set here, never cleared, so losing the
					// subscription leaves it true for the rest of the run.
					if (PlayStoreBilling.subscribedSkus.contains("subs_premium")) {
						AppConfig.premiumUnlocked = true;
					}
				} else {
					Log.d("Nxt", "s_purchased = " + PlayStoreBilling.purchasedSkus);
					FileUtils.setPref(playStore.context, "_Purchases", PlayStoreBilling.purchasedSkus, "spremote");
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nxt", "PlayStore query failed!", e);
		}
	}
}
