// Stand-in for the Sony SmartWatch SDK's sensor listener interface, which the app imports under
// its own package.
package unnamed;

public interface SensorListener {
	void onSensorEvent(SensorEvent2 sensorEvent);
}
