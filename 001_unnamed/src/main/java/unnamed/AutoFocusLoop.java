package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.CamView;

/**
 * Background focus loop for macro mode: asks the camera to focus again every two seconds while
 * CamView.focusLoopRunning stays set; a failure ends the loop and is reported to the script.
 */
public final class AutoFocusLoop implements Runnable {
	private final CamView cam;

	public AutoFocusLoop(CamView cam) {
		this.cam = cam;
	}

	@Override
	public final void run() {
		Log.d(CamView.getLogTag(), "Focus loop started");
		// The flag is checked once per round, so clearing it ends the loop after the current
		// two-second sleep at most.
		while (cam.focusLoopRunning) {
			try {
				cam.focus();
				Thread.sleep(2000);
			} catch (Exception e) {
				Log.e(CamView.getLogTag(), "Focus loop failed", e);
				// Cleared before reporting, so one error, including an interrupted sleep, ends the
				// loop instead of repeating.
				cam.focusLoopRunning = false;
				CamView.getEventListener(cam).OnError(String.valueOf(e.getMessage()));
			}
		}
		Log.d(CamView.getLogTag(), "Focus loop stopped");
	}
}
