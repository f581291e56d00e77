/*
 * Ties a request id to a result dispatcher: each send method wraps its payload in a PluginResult
 * with OK or ERROR status and passes it to sendResult, which logs the message and dispatches it
 * tagged with the id.
 */
package unnamed;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PluginCallback {
  private String pluginId;
  private ResultDispatcher dispatcher;

  public PluginCallback(String pluginId, ResultDispatcher dispatcher) {
    this.pluginId = pluginId;
    this.dispatcher = dispatcher;
  }

  public final String getPluginId() {
    return this.pluginId;
  }

  public final void sendError(String message) {
    sendResult(new PluginResult(PluginStatus.ERROR, message));
  }

  public final void sendResult(PluginResult result) {
    Log.d("Nxt", "Got Plugin Result: " + result.getMessage());
    // Every result goes out with the id given at construction.
    dispatcher.dispatch(result, this.pluginId);
  }

  public final void sendArray(JSONArray array) {
    sendResult(new PluginResult(PluginStatus.OK, array));
  }

  public final void sendObject(JSONObject object) {
    sendResult(new PluginResult(PluginStatus.OK, object));
  }

  public final void sendOk() {
    sendResult(new PluginResult(PluginStatus.OK));
  }
}
