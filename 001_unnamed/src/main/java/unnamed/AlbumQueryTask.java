/*
 * Runs one album query on a worker thread and passes the escaped result, as the argument of a
 * named callback, to the owner's listener.
 */
package unnamed;

import android.util.Log;

final class AlbumQueryTask implements Runnable {
	private MediaStoreBridge owner;
	private String selection;
	private String sortOrder;
	private String storage;

	AlbumQueryTask(MediaStoreBridge owner, String selection, String sortOrder,
			String storageType) {
		this.owner = owner;
		this.selection = selection;
		this.sortOrder = sortOrder;
		this.storage = storageType;
	}

	@Override
	public final void run() {
		try {
			String result = owner.queryAlbums(selection, sortOrder, storage);
			// The callback name is read only after the query returns; while it is null the result
			// is dropped.
			if (owner.albumCallback != null) {
				owner.eventListener.OnEvent(owner.albumCallback + "(" + ExtensionUtils.escapeQuotedString(result)
						+ ")");
			}
		} catch (Exception e) {
			// Any failure, including one from the listener, ends here and is only logged.
			Log.e("Nxt", "Error querying Albums: " + e);
		}
	}
}
