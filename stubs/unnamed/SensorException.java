// Stand-in for the Sony SmartWatch SDK's sensor exception, which the app imports under its own
// package.
package unnamed;

public class SensorException extends Exception {
}
