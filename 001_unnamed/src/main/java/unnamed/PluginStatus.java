package unnamed;

/**
 * Outcome a plugin reports with its result.
 */
public enum PluginStatus {
  OK, ERROR
}
