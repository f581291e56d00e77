// Stand-in for the watch host application's registration provider (the content provider behind
// Registration.a: its extensions, registrations, host_application, device, display and sensor
// tables). There is no host app: rows are kept in an in-memory SQLite database, one table per last
// path segment, taking the columns that inserts bring. A test installs it under the host's authority.
package com.sonyericsson.extras.liveware.aef.registration;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class HostRegistrationProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Nothing outlives the process here, where the host application keeps its registrations
		// across restarts.
		db = SQLiteDatabase.create(null);
		return true;
	}

	// Creates the uri's table, and the columns of values it lacks
	private String table(Uri uri, ContentValues values) {
		String table = uri.getLastPathSegment();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Cursor c = db.query(table, null, null, null, null, null, null, "0");
		for (String key : values == null ? new java.util.HashSet<String>() : values.keySet())
			if (c.getColumnIndex(key) < 0)
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
		c.close();
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			return db.query(table(uri, null), projection, selection, selectionArgs, null, null, sortOrder);
		} catch (SQLiteException e) { // a column no row has brought yet: no row matches
			return new MatrixCursor(new String[] { "_id" });
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri, values), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri, values), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri, null), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
