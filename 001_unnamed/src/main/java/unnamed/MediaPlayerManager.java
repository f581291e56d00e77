/*
 * Keeps static state for audio playback: init stores the activity and logs the asset directory,
 * while pauseAll and resumeAll walk every player in the shared map.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public final class MediaPlayerManager {
	private static String logTag = "Nxt";
	private static SoundPool soundPool = null;
	private static Activity activity = null;
	private static HashMap<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();

	public static void init(Activity activity, String assetsDir) {
		MediaPlayerManager.activity = activity;
		activity.getAssets();
		Log.d(logTag, "assetsDir: " + assetsDir);
	}

	// Pause all songs
	public static void pauseAll() {
		for (MediaPlayer mp : players.values()) {
			// A player in the wrong state throws IllegalStateException, which is ignored so the
			// remaining players are still handled.
			try {
				mp.pause();
			} catch (IllegalStateException e) {
			}
		}
	}

	// Resume all songs
	public static void resumeAll() {
		for (MediaPlayer mp : players.values()) {
			try {
				mp.start();
			} catch (IllegalStateException e) {
			}
		}
	}
}
