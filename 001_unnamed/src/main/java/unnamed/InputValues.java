/*
 * Holds one decoded sensor reading, filled field by field by the controller.
 */
package unnamed;

public final class InputValues {
	public boolean valid = true;
	public int rawValue;
	public int normalizedValue;
	public short scaledValue;
	public short calibratedValue;

	public InputValues(final BluetoothNxtController controller) {}
}
