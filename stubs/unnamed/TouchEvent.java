// Stand-in for the Sony SmartWatch SDK's TouchEvent (the host's report of a touch on the watch
// screen), which the app imports under its own package.
package unnamed;

public class TouchEvent {
	private final int action;
	private final int x;
	private final int y;

	public TouchEvent(int action, int x, int y) {
		this.action = action;
		this.x = x;
		this.y = y;
	}

	public int getAction() {
		return action;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
