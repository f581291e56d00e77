/*
 * Creates the search, SQLite and FastCanvas plugins on request, acts as their host and gives them
 * one shared result dispatcher, and routes execute calls to the search or SQLite plugin by service
 * name. createPlugin must have run for a service before execute or handleActivityResult reaches
 * it, or that plugin's field is still null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.adobe.plugins.FastCanvas;
import com.lanrino.ioioscript.IEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public final class PluginManager implements PluginHost {
  private static String logTag = "Nxt";
  private SearchPlugin searchPlugin;
  private FastCanvas fastCanvas;
  private SqlitePlugin sqlitePlugin;
  /**
   * Cached thread pool handed to plugins through getExecutor.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private Context context;
  private ResultDispatcher dispatcher;

  public PluginManager(Context context, WebView webView, IEvent event) {
    this.context = context;
    this.dispatcher = new ResultDispatcher(event);
  }

  public final void destroy() {
    if (searchPlugin != null) {
      searchPlugin.onDestroy();
    }
    if (sqlitePlugin != null) {
      sqlitePlugin.onDestroy();
    }
  }

  public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
    searchPlugin.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final Context getContext() {
    return this.context;
  }

  @Override
  public final Activity getActivity() {
    // Assumes the context given to the constructor is an Activity; otherwise the cast throws
    // ClassCastException.
    return ((Activity) this.context);
  }

  @Override
  public final ExecutorService getExecutor() {
    return executor;
  }

  @Override
  public final void startActivity(Intent intent, int requestCode) {
    ((Activity) context).startActivityForResult(intent, 1000);
  }

  public final void createPlugin(String name) {
    Log.d(logTag, "Creating plugin: " + name);
    // Names are matched ignoring case, so "FastCanvas" and "fastcanvas" pick the same plugin;
    // unknown names are ignored.
    String pluginName = name.toLowerCase();

    if (pluginName.equals("fastcanvas")) {
      Log.d(logTag, "Starting FastCanvas");
      // Each plugin is built and initialized once; repeated requests reuse the instance.
      if (this.fastCanvas == null) {
        this.fastCanvas = new FastCanvas();
        this.fastCanvas.initialize(this, this.dispatcher);
      }
    } else if (pluginName.equals("search")) {
      if (this.searchPlugin == null) {
        this.searchPlugin = new SearchPlugin();
        this.searchPlugin.initialize(this, this.dispatcher);
      }
    } else if (pluginName.equals("sqliteplugin")) {
      if (this.sqlitePlugin == null) {
        this.sqlitePlugin = new SqlitePlugin();
        this.sqlitePlugin.initialize(this, this.dispatcher);
      }
    }
  }

  public final void execute(String id, String service, String action, String argsJsonString)
      throws JSONException {
    Log.d(logTag, "Execute: " + service + ", " + action + ", " + argsJsonString);
    PluginCallback callback = new PluginCallback(id, this.dispatcher);
    // An empty string gives an empty array; malformed JSON throws JSONException before any plugin
    // runs.
    JSONArray args =
        argsJsonString.length() > 0 ? new JSONArray(argsJsonString)
            : new JSONArray();

    String pluginName = service.toLowerCase();
    if (pluginName.equals("search")) {
      // The search plugin always receives the action "search", whatever action was passed; a
      // service matching neither branch gets no result.
      searchPlugin.execute("search", args, callback);
    } else if (pluginName.equals("sqliteplugin")) {
      sqlitePlugin.execute(action, args, callback);
    }
  }
}
