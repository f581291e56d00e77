/*
 * Runs one song query on a worker thread and passes the escaped result, as the argument of the
 * owner's song callback, to its listener.
 */
package unnamed;

import android.util.Log;

final class SongQueryTask implements Runnable {
	private MediaStoreBridge owner;
	private String selection;
	private String sortOrder;
	private String storage;

	SongQueryTask(MediaStoreBridge owner, String selection, String sortOrder,
			String storageType) {
		this.owner = owner;
		this.selection = selection;
		this.sortOrder = sortOrder;
		this.storage = storageType;
	}

	@Override
	public final void run() {
		try {
			String result = owner.querySongs(selection, sortOrder, storage);
			// The name is read after the query finishes, so setting it while the query runs still
			// gets the result; null drops it.
			if (owner.songCallback != null) {
				owner.eventListener.OnEvent(owner.songCallback + "(" + ExtensionUtils.escapeQuotedString(result)
						+ ")");
			}
		} catch (Exception e) {
			// Failures are only logged and no callback is made.
			Log.e("Nxt", "Error querying Media: " + e);
		}
	}
}
