/*
 * Exposes the device's audio media store to a script host. Songs, artists and albums can be
 * queried synchronously, returning array text with unquoted keys. They can also be queried
 * asynchronously, where each call starts a task on a new thread that reports to the listener using
 * the callback name set for that kind. Each query picks the external volume when the storage type
 * contains "extern" in any letter case and the internal one otherwise. It returns "[]" for a null
 * cursor or no rows and closes the cursor in every other path. Album art is decoded from a file
 * descriptor and copied into an image view.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.ImageViewIF;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaStoreBridge implements IBase {
	private ContentResolver resolver;
	private Context context;

	/**
	 * Callback names for songs, artists and albums, read by the matching task only after its query
	 * returns; while a name is null the finished result is dropped without notice.
	 */
	String songCallback;
	String artistCallback;
	String albumCallback;
	/**
	 * Receives each callback call string from the tasks; set once in the constructor and then used
	 * from their worker threads.
	 */
	IEvent eventListener;

	public MediaStoreBridge(Context context, IEvent listener) {
		Log.d("Nxt", "Creating MediaStore object");
		this.context = context;
		this.eventListener = listener;
		resolver = context.getContentResolver();
	}

	/**
	 * The interface requires this method; the given id is not stored.
	 */
	@Override
	public final void SetId(String id) {
	}

	public final void setSongCallback(String value) {
		songCallback = value;
	}

	/**
	 * Returns at once; every call starts its own thread, so several pending queries may finish and
	 * call back in any order.
	 */
	public final void querySongsAsync(String selection, String sortOrder,
			String storageType) {
		SongQueryTask task = new SongQueryTask(this, selection, sortOrder,
				storageType);
		new Thread(task).start();

	}

	/**
	 * Opens the image through the content resolver and decodes it into a bitmap handed to the
	 * image view. A non-negative album id takes precedence, and the song id is used only when the
	 * album id is negative. True means an image view received the bitmap. A missing entry makes
	 * the open throw FileNotFoundException, which is an IOException and reaches the caller.
	 */
	public final boolean loadAlbumArt(ImageViewIF image, int songId,
			int albumId, String storageType) throws IOException {
		// With neither id set there is nothing to look up.
		if ((albumId < 0) && (songId < 0)) {
			return false;
		}

		// Pick the storage volume for the content provider URL
		String volume = storageType.toLowerCase().indexOf("extern") >= 0 ? "external"
				: "internal";
		if (albumId < 0) {
			Uri uri = Uri.parse("content://media/" + volume + "/audio/media/"
					+ songId + "/albumart");
			ParcelFileDescriptor pfd = context.getContentResolver()
					.openFileDescriptor(uri, "r");
			if (pfd != null) {
				try {
					FileDescriptor fd = pfd.getFileDescriptor();
					Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
					// decodeFileDescriptor returns null for data it cannot decode; the finally
					// block closes the descriptor whether or not an image view was given.
					if (image != null) {
						image.setBitmapCopy(bitmap);
						return true;
					}
				} finally {
					pfd.close();
				}
			}
		} else {
			Uri uri = ContentUris.withAppendedId(Uri
					.parse("content://media/" + volume + "/audio/albumart"),
					albumId);
			ParcelFileDescriptor pfd = context.getContentResolver()
					.openFileDescriptor(uri, "r");
			if (pfd != null) {
				try {
					FileDescriptor fd = pfd.getFileDescriptor();
					Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
					if (image != null) {
						image.setBitmapCopy(bitmap);
						return true;
					}
				} finally {
					pfd.close();
				}
			}
		}
		return false;
	}

	/**
	 * Returns one object per audio row, joined into array text with unquoted keys. The id is
	 * written bare and every other field as a quoted, escaped string, ending with a content uri
	 * built from the volume uri and the row id.
	 */
	public final String querySongs(String selection, String sortOrder,
			String storageType) {
		Uri contentUri;
		// Lowercasing lets any letter case of "extern" select the external volume; every other
		// storage type queries internal storage.
		storageType = storageType.toLowerCase();
		if (storageType.indexOf("extern") >= 0) {
			contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		} else {
			contentUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		}
		Log.i("Nxt", "Querying media...");
		Log.i("Nxt", "URI: " + contentUri.toString());

		// Perform a query on the content resolver for all audio media on
		// the chosen storage volume
		Cursor mCursor = resolver.query(contentUri, // Uri
				null, // Projection
				selection, // Selection
				null, // Selection args (none)
				sortOrder); // Sort order
		Log.i("Nxt", "Query finished. "
				+ (mCursor == null ? "Returned NULL." : "Returned a cursor."));

		// A null cursor and a query with no rows both return "[]", so the text alone does not tell
		// them apart.
		if (mCursor == null) {
			Log.d("Nxt", "Failed to retrieve music: cursor is null :-(");
			return "[]";
		}
		// The finally block closes the cursor on the empty return, on the normal return and when
		// reading a row throws.
		try {
			if (!mCursor.moveToFirst()) {
				Log.e("Nxt", "Failed to move cursor to first row (no query results).");
				return "[]";
			}

			Log.i("Nxt", "Listing...");
			// Column positions are looked up once, before the loop, and reused for every row.
			int idColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
			int titleColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
			int albumIdColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);
			int albumColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
			int artistIdColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST_ID);
			int artistColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
			int durationColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION);
			int sizeColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.SIZE);
		
			String json = "";
			// Loop through the results, building the JSON text.
			do {
				// A comma precedes every object but the first, so two rows build {..},{..} and the
				// return wraps them as [{..},{..}].
				if (json.length() > 0)
					json += ",";
				json += "{id:" + mCursor.getString(idColumn) + ",";
				json += "title:\"" + ExtensionUtils.escapeQuotedString(mCursor.getString(titleColumn))
						+ "\",";
				json += "albumId:\""
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(albumIdColumn))
						+ "\",";
				json += "album:\"" + ExtensionUtils.escapeQuotedString(mCursor.getString(albumColumn))
						+ "\",";
				json += "artistId:\""
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(artistIdColumn))
						+ "\",";
				json += "artist:\"" + ExtensionUtils.escapeQuotedString(mCursor.getString(artistColumn))
						+ "\",";
				json += "duration:\"" + ExtensionUtils.escapeQuotedString(mCursor.getString(durationColumn))
						+ "\",";
				json += "size:\"" + ExtensionUtils.escapeQuotedString(mCursor.getString(sizeColumn))
						+ "\",";
				json += "uri:\"" + Uri.withAppendedPath(contentUri, mCursor.getString(idColumn))
						+ "\"";
				json += "}";
			} while (mCursor.moveToNext());
			Log.i("Nxt", "Done querying media.");
			return "[" + json + "]";
		} finally {
			mCursor.close();
		}
	}

	public final void setArtistCallback(String value) {
		artistCallback = value;
	}

	public final void setAlbumCallback(String value) {
		albumCallback = value;
	}

	/**
	 * Like querySongsAsync, this starts a fresh thread per call and returns before the query runs.
	 */
	public final void queryArtistsAsync(String selection, String sortOrder,
			String storageType) {
		ArtistQueryTask task = new ArtistQueryTask(this, selection,
				sortOrder, storageType);
		new Thread(task).start();

	}
	
	/**
	 * Follows the same flow as querySongs over the artists table: volume choice, "[]" for null or
	 * empty results, one object per row and the cursor closed in the finally block.
	 */
	public final String queryArtists(String selection, String sortOrder, String storageType) {
		Uri contentUri;
		storageType = storageType.toLowerCase();
		if (storageType.indexOf("extern") >= 0) {
			contentUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		} else {
			contentUri = MediaStore.Audio.Artists.INTERNAL_CONTENT_URI;
		}
		Log.i("Nxt", "Querying artists: " + contentUri.toString());

		// Perform a query on the content resolver.
		Cursor mCursor = resolver.query(contentUri, null, selection, null, sortOrder);

		if (mCursor == null) {
			Log.d("Nxt", "Failed to retrieve artists: cursor is null :-(");
			return "[]";
		}
		try {
			if (!mCursor.moveToFirst()) {
				Log.e("Nxt", "Failed to move cursor to first row (no query results).");
				return "[]";
			}
		
			int idColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Artists._ID);
			int artistColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Artists.ARTIST);
			int numAlbumsColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
			int numTracksColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
		
			Log.i("Nxt", "Listing artists...");
			String json = "";
			// Loop through the results, building the JSON text.
			do {
				if (json.length() > 0)
					json += ",";
				json += "{id:" + mCursor.getString(idColumn) + ",";
				json += "artist:\""
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(artistColumn))
						+ "\",";
				// The two counts are escaped but left unquoted, so they read as numbers, unlike
				// the quoted artist name.
				json += "numAlbums:"
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(numAlbumsColumn))
						+ ",";
				json += "numTracks:"
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(numTracksColumn));
				json += "}";
			} while (mCursor.moveToNext());
			Log.i("Nxt", "Done querying artists.");
			return "[" + json + "]";
		} finally {
			mCursor.close();
		}
	}

	/**
	 * Starts a new thread per call; the result arrives through the album callback.
	 */
	public final void queryAlbumsAsync(String selection, String sortOrder,
			String storageType) {
		AlbumQueryTask task = new AlbumQueryTask(this, selection,
				sortOrder, storageType);
		new Thread(task).start();

	}
	
	/**
	 * Lists albums with title, artist, song count, first and last year and art path, following the
	 * same volume, empty-result and cursor-closing rules as querySongs.
	 */
	public final String queryAlbums(String selection, String sortOrder, String storageType) {
		Uri contentUri;
		storageType = storageType.toLowerCase();
		if (storageType.indexOf("extern") >= 0) {
			contentUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		} else {
			contentUri = MediaStore.Audio.Albums.INTERNAL_CONTENT_URI;
		}
		Log.i("Nxt", "Querying albums: " + contentUri.toString());
		Cursor mCursor = resolver.query(contentUri, null, selection, null, sortOrder);

		if (mCursor == null) {
			Log.d("Nxt", "Failed to retrieve albums: cursor is null :-(");
			return "[]";
		}
		try {
			if (!mCursor.moveToFirst()) {
				Log.e("Nxt", "Failed to move cursor to first row (no query results).");
				return "[]";
			}
		
			int idColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Albums._ID);
			int albumColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Albums.ALBUM);
			int artistColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Albums.ARTIST);
			int numSongsColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Albums.NUMBER_OF_SONGS);
			int minYearColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Albums.FIRST_YEAR);
			int maxYearColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Albums.LAST_YEAR);
			int albumArtColumn = mCursor.getColumnIndex(android.provider.MediaStore.Audio.Albums.ALBUM_ART);

			Log.i("Nxt", "Listing albums...");
			String json = "";
			// Loop through the results, building the JSON text.
			do {
				if (json.length() > 0)
					json += ",";
				json += "{id:" + mCursor.getString(idColumn) + ",";
				json += "album:\""
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(albumColumn))
						+ "\",";
				json += "artist:\""
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(artistColumn))
						+ "\",";
				// Only id and song count are unquoted; the year columns are quoted strings.
				json += "numSongs:"
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(numSongsColumn))
						+ ",";
				json += "firstYear:\""
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(minYearColumn))
						+ "\",";
				json += "lastYear:\""
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(maxYearColumn))
						+ "\",";
				// albumArt is the column's text, not image data; loadAlbumArt with this row's id
				// loads the picture itself.
				json += "albumArt:\""
						+ ExtensionUtils.escapeQuotedString(mCursor.getString(albumArtColumn))
						+ "\"";
				json += "}";
			} while (mCursor.moveToNext());
			Log.i("Nxt", "Done querying albums.");
			return "[" + json + "]";
		} finally {
			mCursor.close();
		}
	}
}
