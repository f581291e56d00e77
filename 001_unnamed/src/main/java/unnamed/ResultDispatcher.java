package unnamed;

import com.lanrino.ioioscript.IEvent;

/**
 * Hands plugin results to the script: the callback id names the script function, which gets the
 * status name and the message, e.g. cb('OK',{"rows":1}).
 */
public final class ResultDispatcher {
  private IEvent event;

  public ResultDispatcher(IEvent event) {
    this.event = event;
  }

  public final void dispatch(PluginResult result, String callbackId) {
    // The call runs inside a quoted script string, so backslashes and quotes are escaped.
    event.OnEvent(callbackId + "('" + result.status + "',"
        + result.getMessage().replace("\\", "\\\\").replace("\"", "\\\"") + ")");
  }
}
