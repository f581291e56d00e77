package unnamed;

import org.json.JSONArray;

/**
 * Holds no state.
 */
public final class JsonArgsHolder {

  // The given arguments are not kept.
  public JsonArgsHolder(final JSONArray args) {

  }

}
