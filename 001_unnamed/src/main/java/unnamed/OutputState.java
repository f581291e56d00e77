/*
 * Holds one motor port's decoded run state and tachometer counters.
 */
package unnamed;

public final class OutputState {
	public int runState;
	public long tachoLimit;
	public int tachoCount;
	public int blockTachoCount;
	public int rotationCount;

	public OutputState(final BluetoothNxtController controller) {}
}
