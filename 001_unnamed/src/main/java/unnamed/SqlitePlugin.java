/*
 * Open databases live in one map keyed by the script's name. Open and close work on the caller's
 * thread and answer at once. executeSql looks the database up immediately, but queries and answers
 * on the host's executor. onDestroy closes whatever is still open.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite databases for scripts. Actions: open(name), close(name), executeSql(name, sql, [params]);
 * the parameters are bound to the statement's ? marks and the rows come back as an array of
 * objects keyed by column name.
 */
public final class SqlitePlugin {
  private PluginHost host;
  private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

  public final void initialize(PluginHost host, ResultDispatcher dispatcher) {
    this.host = host;
  }

  public final void execute(String action, final JSONArray args, final PluginCallback callback)
      throws JSONException {
    String name = args.getString(0);
    if (action.equals("open")) {
      databases.put(name, host.getContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
      callback.sendOk();
    } else if (action.equals("close")) {
      SQLiteDatabase db = databases.remove(name);
      if (db != null) {
        db.close();
      }
      callback.sendOk();
    } else if (action.equals("executeSql")) {
      final SQLiteDatabase db = databases.get(name);
      // A name never opened yields null here; the query then fails inside executeSql's try and
      // returns through sendError.
      host.getExecutor().execute(() -> executeSql(db, args, callback));
    } else {
      callback.sendError("Unknown action: " + action);
    }
  }

  private static void executeSql(SQLiteDatabase db, JSONArray args, PluginCallback callback) {
    try {
      JSONArray params = args.optJSONArray(2);
      // A missing or non-array third argument binds nothing; each value binds as text, e.g. [5]
      // binds "5".
      String[] bindArgs = new String[params == null ? 0 : params.length()];
      for (int i = 0; i < bindArgs.length; i++) {
        bindArgs[i] = params.getString(i);
      }
      Cursor cursor = db.rawQuery(args.getString(1), bindArgs);
      JSONArray rows = new JSONArray();
      while (cursor.moveToNext()) {
        JSONObject row = new JSONObject();
        for (int c = 0; c < cursor.getColumnCount(); c++) {
          // Values are read as strings, so numbers arrive as JSON strings; a null column is left
          // out, as JSONObject.put with null removes the key.
          row.put(cursor.getColumnName(c), cursor.getString(c));
        }
        rows.put(row);
      }
      cursor.close();
      callback.sendArray(rows);
    } catch (Exception ex) {
      callback.sendError(ex.toString());
    }
  }

  public final void onDestroy() {
    for (SQLiteDatabase db : databases.values()) {
      db.close();
    }
    databases.clear();
  }
}
