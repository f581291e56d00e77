/*
 * Runs one artist query on a worker thread and wraps the escaped result in a call to the owner's
 * artist callback name.
 */
package unnamed;

import android.util.Log;

final class ArtistQueryTask implements Runnable {
	private MediaStoreBridge owner;
	private String selection;
	private String sortOrder;
	private String storage;

	ArtistQueryTask(MediaStoreBridge owner, String selection, String sortOrder,
			String storageType) {
		this.owner = owner;
		this.selection = selection;
		this.sortOrder = sortOrder;
		this.storage = storageType;
	}

	@Override
	public final void run() {
		try {
			String result = owner.queryArtists(selection, sortOrder, storage);
			// For example, with callback name onArtists the listener gets onArtists( followed by
			// the escaped result and a closing parenthesis.
			if (owner.artistCallback != null) {
				owner.eventListener.OnEvent(owner.artistCallback + "(" + ExtensionUtils.escapeQuotedString(result)
						+ ")");
			}
		} catch (Exception e) {
			// Exceptions stop at this point and are only logged, so the caller never hears of the
			// failure.
			Log.e("Nxt", "Error querying Artists: " + e);
		}
	}
}
