package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * End of an AudioFilter chain: while started, a thread pulls 64-sample buffers from the input and
 * writes them to a mono 16-bit AudioTrack at 22050 samples per second.
 */
public final class SignalOutput implements Runnable {
	private AudioFilter input;
	private AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_MONO,
			AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
	private volatile Thread thread;

	public final void setInput(AudioFilter input) {
		this.input = input;
	}

	// Starting while already started does nothing.
	public final synchronized void start() {
		if (thread == null) {
			track.play();
			thread = new Thread(this);
			thread.start();
		}
	}

	public final synchronized void pause() {
		thread = null;
		track.pause();
	}

	public final synchronized void stop() {
		thread = null;
		track.stop();
	}

	public final void setStereo(float left, float right) {
		track.setStereoVolume(left, right);
	}

	@Override
	public final void run() {
		byte[] buffer = new byte[128];
		byte[] samples = new byte[128];
		while (thread == Thread.currentThread()) {
			int length = input.fillBuffer(buffer);
			// The chain's samples are high byte first; the track takes them low byte first.
			for (int i = 0; i < length; i += 2) {
				samples[i] = buffer[i + 1];
				samples[i + 1] = buffer[i];
			}
			track.write(samples, 0, length);
		}
	}
}
