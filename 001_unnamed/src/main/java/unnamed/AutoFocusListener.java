package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.lanrino.ioioscript.CamView;

/**
 * Result of a focus request made by CamView.focus(): logs whether the camera got focus.
 */
public final class AutoFocusListener implements Camera.AutoFocusCallback {
	/**
	 * The camera view is not kept.
	 */
	public AutoFocusListener(CamView cam) {
	}

	/**
	 * Only logs the outcome: a failed focus is neither retried nor reported to the script.
	 */
	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		Log.d(CamView.getLogTag(), "AutoFocus success = " + success);
	}
}
