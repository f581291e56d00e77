// Stand-in for the Sony SmartWatch SDK's sensor event (the values a watch sensor reports), which
// the app imports under its own package.
package unnamed;

public class SensorEvent2 {
	private final float[] values;

	public SensorEvent2(float[] values) {
		this.values = values;
	}

	public float[] getValues() {
		return values;
	}
}
