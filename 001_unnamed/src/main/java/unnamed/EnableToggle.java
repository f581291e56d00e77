/*
 * Keeps a private enabled flag that subclasses can only switch through these final methods.
 */
package unnamed;

public abstract class EnableToggle {
  private boolean enabled;

  public final void enable() {
    enabled = true;
  }

  public final void disable() {
    enabled = false;
  }

  public final void disableIfEnabled() {
    if (enabled) {
      disable();
    }
  }
}
