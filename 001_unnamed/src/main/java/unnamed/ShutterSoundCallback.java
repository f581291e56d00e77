package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.lanrino.ioioscript.CamView;

/**
 * Shutter callback passed to takePicture when the sound is on: the camera plays its shutter sound
 * only when a shutter callback is given.
 */
public final class ShutterSoundCallback implements Camera.ShutterCallback {
	public ShutterSoundCallback(CamView cam) {
	}

	@Override
	public final void onShutter() {
		Log.d(CamView.getLogTag(), "onShutter");
	}
}
