package unnamed;

import org.json.JSONObject;

/**
 * A plugin's answer: its status and its message as JSON text (strings quoted, arrays, objects and
 * booleans as written, no message as null).
 */
public final class PluginResult {
  final PluginStatus status;
  private final String message;

  public PluginResult(PluginStatus status) {
    this(status, null);
  }

  public PluginResult(PluginStatus status, Object message) {
    this.status = status;
    this.message = message instanceof String ? JSONObject.quote((String) message)
        : String.valueOf(message);
  }

  public final String getMessage() {
    return this.message;
  }
}
