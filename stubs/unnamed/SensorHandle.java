// Stand-in for the Sony SmartWatch SDK's handle to one sensor of the watch, which the app imports
// under its own package. There is no watch: it keeps the registered listener, so a test can feed
// it events (listener.onSensorEvent), and lists the handles that are listening.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SensorHandle {
	/** Handles that currently have a listener registered. */
	public static final List<SensorHandle> registered = new ArrayList<SensorHandle>();

	public final String type;
	public SensorListener listener;
	public int rate;

	SensorHandle(String type) {
		this.type = type;
	}

	public void registerListener(SensorListener listener, int rate) throws SensorException {
		this.listener = listener;
		this.rate = rate;
		registered.add(this);
	}

	public void unregisterListener() {
		listener = null;
		registered.remove(this);
	}
}
