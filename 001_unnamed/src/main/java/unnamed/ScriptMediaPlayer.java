/*
 * Extends MediaPlayer with script calls that work in seconds and report errors and player events
 * through an IEvent listener. The instance is its own prepared, completion and seek-complete
 * listener. Each of these forwards a call expression to the listener only when the script has
 * named a callback. prepareSource must run before playback: it resets the player, resolves the
 * script path into a data source and starts asynchronous preparation, and onPrepared later marks
 * the player prepared.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

/** Wrapper relativo a la clase MediaPlayer */
final class ScriptMediaPlayer extends MediaPlayer implements IBase, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	/**
	 * False from each prepareSource call until onPrepared fires.
	 */
	private boolean prepared = false;
	private Context context;
	private static String logTag = "Nxt";
	// Events
	private IEvent listener;
	private String completionCallback, preparedCallback, seekCompleteCallback;

	public ScriptMediaPlayer(Context context, IEvent listener) {
		super();
		this.context = context;
		this.listener = listener;
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnSeekCompleteListener(this);
	}

	@Override
	public final void SetId(String id) {
	}

	/** Start playback */
	public final void play() {
		// Errors from start, such as calling it before preparation has finished, go to the
		// listener's OnError instead of being thrown.
		try {
			start();
		} catch (Exception e) {
			listener.OnError("Play failed: " + e.toString());
		}
	}

	/** Seek to position in seconds */
	public final void seekToSeconds(float seconds) {
		// Converts to whole milliseconds by truncation: 1.2345 seconds seeks to 1234.
		seekTo((int) (seconds * 1000));
	}

	/** Set left and right volume */
	public final void applyVolume(float leftVolume, float rightVolume) {
		setVolume(leftVolume, rightVolume);
	}

	/** Called on prepared */
	public final void setPreparedCallback(String name) {
		preparedCallback = name;
	}

	/** Prepare media source */
	public final void prepareSource(String path, String method) throws Exception {
		// Resetting first lets a player that already holds a source accept a new one; prepared
		// stays false until the new preparation completes.
		prepared = false;
		reset();
		// Paths without an absolute, content, http or rtsp prefix are taken relative to
		// IOIOScript.mainDir. With AppConfig.useApkAssets set, an /Assets/ path is redirected into
		// the APK's user asset folder.
		if (!path.startsWith("/") && !path.startsWith("content:") && !path.startsWith("http") && !path.startsWith("rtsp"))
			path = IOIOScript.mainDir + path;
		else if (AppConfig.useApkAssets && path.startsWith("/Assets/"))
			path = path.replace("/Assets/", "/android_asset/user/");
		Log.d(logTag, "  File path = " + path);
		String lowerPath = path.toLowerCase();
		// Prefixes are tested on a lowercased copy, but the name is cut from the real path. For
		// example, /Assets/a b.mp3 with APK assets on becomes /android_asset/user/a_b.mp3 and
		// opens asset user/a_b.mp3.
		if (lowerPath.startsWith("/res/")) {
			int id = FileUtils.getResourceId(context, path.substring(5));
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(id);
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} else if (lowerPath.startsWith("/sys/")) {
			AssetFileDescriptor afd = context.getAssets().openFd(path.substring(5));
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} else if (lowerPath.startsWith("/assets/")) {
			path = path.replace(" ", "_");
			AssetFileDescriptor afd = context.getAssets().openFd(path.substring(8));
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} else if (lowerPath.startsWith("/android_asset/")) {
			path = path.replace(" ", "_");
			AssetFileDescriptor afd = context.getAssets().openFd(path.substring(15));
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} else if (lowerPath.startsWith("content:")) {
			setDataSource(context, Uri.parse(path));
		} else if (lowerPath.startsWith("http") || lowerPath.startsWith("rtsp")) {
			setDataSource(context, Uri.parse(path));
		} else if (FileUtils.fileNameMatches(path, method))
			setDataSource(path);
		else {
			// A plain file path is used only when FileUtils.fileNameMatches accepts the path and
			// method. Otherwise the call throws before prepareAsync, leaving the player reset and
			// unprepared.
			Log.d(logTag, "File name mismatch " + path);
			throw new Exception("File name mismatch! File names are case sensitive - " + path);
		}
		// Preparation runs in the background, so play should wait until onPrepared has fired.
		prepareAsync();
	}

	/** Enable looping */
	public final void setLoopEnabled(boolean loop) {
		setLooping(loop);
	}

	/** Release player */
	public final void releasePlayer() {
		release();
	}

	/** Called on completion */
	public final void setCompletionCallback(String name) {
		completionCallback = name;
	}

	/** Pause */
	public final void pausePlayback() {
		pause();
	}

	/** Called on seek complete */
	public final void setSeekCompleteCallback(String name) {
		seekCompleteCallback = name;
	}

	/** Stop playback and rewind to start */
	public final void stopAndRewind() {
		// Only a playing player is paused and rewound; a paused one keeps its position.
		if (isPlaying()) {
			pause();
			seekTo(0); // Rewind
		}
	}

	/** Is prepared */
	public final boolean isPrepared() {
		return prepared;
	}

	/** Is playing */
	public final boolean isActivelyPlaying() {
		return isPlaying();
	}

	/** Is looping enabled */
	public final boolean isLoopEnabled() {
		return isLooping();
	}

	/** Current position in seconds */
	public final float getPositionSeconds() {
		return ((float) getCurrentPosition()) / 1000.0f;
	}

	/** Duration in seconds */
	public final float getDurationSeconds() {
		return ((float) getDuration()) / 1000.0f;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// A callback name such as done is sent as the expression done().
		if (completionCallback != null)
			listener.OnEvent(completionCallback + "()");
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (preparedCallback != null)
			listener.OnEvent(preparedCallback + "()");
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
		if (seekCompleteCallback != null)
			listener.OnEvent(seekCompleteCallback + "()");
	}
}
