package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.lanrino.ioioscript.CamView;

/**
 * Focus callback of the auto-focus that fires the flash on cameras without torch mode: only logs.
 */
public final class FocusLogger implements Camera.AutoFocusCallback {
	public FocusLogger(CamView cam) {
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		Log.d(CamView.getLogTag(), "Flash auto-focus success = " + success);
	}
}
