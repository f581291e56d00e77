/*
 * Runs on a worker thread started by PlayStoreBilling.querySkuDetails and fetches details for a
 * comma-separated SKU list of one type, "subs" if the type contains it and "inapp" otherwise. On a
 * success code each returned details string is escaped and joined into an array for the callback.
 * Other codes and any exception produce no callback, and exceptions are only logged.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

final class SkuDetailsTask implements Runnable {
	private String skuList;
	private String type;
	private PlayStoreBilling playStore;
	private String callback;
	
	SkuDetailsTask(PlayStoreBilling p_playStore, String p_skuList, String p_type, String p_callback) {
		this.playStore = p_playStore;
		this.skuList = p_skuList;
		this.type = p_type;
		this.callback = p_callback;
	}
	
	public final void run() {
		try {
			ArrayList<String> skus = new ArrayList<String>();
			// Entries are trimmed, so "a, b" requests "a" and "b"; an empty list string yields one
			// empty SKU.
			for (String sku : this.skuList.split(",")) {
				skus.add(sku.trim());
			}
	    	
			Bundle requestBundle = new Bundle();
			requestBundle.putStringArrayList("ITEM_ID_LIST", skus);
    	
			Log.d("Nxt", "Querying Google Play for " + this.skuList);
			Bundle response;
			if (this.type.toLowerCase().contains("subs")) {
				response = playStore.billingService.getSkuDetails(3, playStore.context.getPackageName(), 
						"subs", requestBundle);
			} else {
				response = playStore.billingService.getSkuDetails(3, playStore.context.getPackageName(), 
						"inapp", requestBundle);
			}

			int responseCode = response.getInt("RESPONSE_CODE");
			Log.d("Nxt", "Response = " + responseCode);
			if (responseCode == 0) {
				ArrayList<String> responseList = response.getStringArrayList("DETAILS_LIST");
				String jsonArray = "";
            
				// Two details strings give callback([first,second]).
				for (String thisResponse : responseList) {
					if (jsonArray.length() > 0) {
						jsonArray = jsonArray + ",";
					}
            	
					jsonArray = jsonArray + ExtensionUtils.escapeQuotedString(thisResponse);
				}
        	
				if (this.callback != null)
					this.playStore.events.OnEvent(this.callback + "([" + jsonArray + "])");
				}
			} catch (Exception e) {
				Log.e("Nxt", "PlayStore query failed!", e);
			}
	}
}
