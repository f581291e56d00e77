/*
 * Performs a connect attempt off the caller's thread. connecting is raised around the blocking
 * open, so send drops frames meanwhile, and the result is passed to the controller's connected
 * event when one is set.
 */
package unnamed;

import android.util.Log;

final class NxtConnectTask implements Runnable {
	private BluetoothNxtController brick;
	private String deviceName;

	NxtConnectTask(final BluetoothNxtController brick, final String deviceName) {
		this.brick = brick;
		this.deviceName = deviceName;
	}

	@Override
	public final void run() {
		try {
			Log.d(BluetoothNxtController.logTag, "Connecting bluetooth...");
			this.brick.connecting = true;
			final boolean connected = this.brick.link.Open(this.deviceName, 0);
			this.brick.connecting = false;
			if (!connected) {
				Log.d(BluetoothNxtController.logTag, "Connect failed");
			}
			if (this.brick.connectedEvent != null) {
				// Builds the callback text from the event name, the connect result and brickId.
				this.brick.event.OnEvent(this.brick.connectedEvent + "(" + connected + ",_map[\\\"" + this.brick.brickId + "");
			}
		} catch (Exception ex) {
			this.brick.event.OnError("Connect failed: " + ex.toString());
			if (this.brick.connectedEvent != null) {
				this.brick.event.OnEvent(this.brick.connectedEvent + "(false,_map[\\\"" + this.brick.brickId + "");
			}
		}
	}
}
