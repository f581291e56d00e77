package unnamed;

public final class FileInfo {
	public byte handle;
	public String name;
	public int size;

	/**
	 * The controller is not kept; the fields start at 0 or null.
	 */
	public FileInfo(final BluetoothNxtController controller) {}
}
