package unnamed;

import android.app.SearchManager;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs a web search for the query in the first argument; the callback hears when the search
 * activity returns.
 */
public final class SearchPlugin {
  private PluginHost host;
  private PluginCallback callback;

  public final void initialize(PluginHost host, ResultDispatcher dispatcher) {
    this.host = host;
  }

  public final void execute(String action, JSONArray args, PluginCallback callback)
      throws JSONException {
    this.callback = callback;
    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
    intent.putExtra(SearchManager.QUERY, args.getString(0));
    host.startActivity(intent, 0);
  }

  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // One answer per search: later results are other activities'
    if (callback != null) {
      callback.sendOk();
      callback = null;
    }
  }

  public final void onDestroy() {
    callback = null;
  }
}
