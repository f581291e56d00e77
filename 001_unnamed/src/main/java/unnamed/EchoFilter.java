package unnamed;

/**
 * Echo stage in an AudioFilter chain, built on a 66150-sample ring buffer (3 s at 22050 samples
 * per second).
 */
public final class EchoFilter implements AudioFilter {
	private short buffer[] = new short[66150];
	private int readIndex = 0;
	private int writeIndex = 0;
	private double feedback;
	private double mix;
	private AudioFilter next;
	private boolean bypass;

	public EchoFilter() {
		setEnabled(true);
		resetMix(50);
		setDelay(50);
		setFeedback(10);
	}

	/**
	 * While bypass is true, samples pass through unchanged and the echo buffer is neither read
	 * nor written.
	 */
	private short nextSample(short in) {
		if (bypass) {
			return in;
		}

		// Get next sample to mix
		short wetSample = buffer[readIndex++];
		// Mix it with the incoming sample according to that mixing factor
		short outSample = (short) (((100 - mix) * in / 100) + (mix * wetSample / 100));

		// Feed it back
		// Get the feedback sample
		short feedbackSample = (short) (in + (wetSample * feedback / 100));
		// Place it in the echo loop
		buffer[writeIndex++] = feedbackSample;

		// Deal with wrapping the indexes of the circular buffer
		readIndex %= buffer.length;
		writeIndex %= buffer.length;
		// The output is scaled to 95% to leave headroom after mixing.
		return (short) (outSample * .95);
	}

	private void resetMix(double mix) {
		this.mix = 50;
	}

	@Override
	public final int fillBuffer(byte[] buffer) {
		next.fillBuffer(buffer);

		int index = 0;
		// Loop through the 64 16-bit samples in the buffer, each stored as
		// a high byte followed by a low byte.
		for (int i = 0; i < 64; i++) {
			// Masking the low byte stops sign extension. For example, bytes 0x01 and 0xFF give
			// 0x01FF, not 0x00FF.
			short in = (short) ((buffer[index] << 8) + (buffer[index + 1] & 0xFF));
			in = nextSample(in);
			buffer[index++] = (byte) (in >> 8); // hi
			buffer[index++] = (byte) (in & 0xFF); // lo
		}

		return 1024 / 8;
	}

	public final void setFeedback(double feedback) {
		if (feedback < 0) {
			feedback = 0;
		}
		if (feedback > 100) {
			feedback = 100;
		}

		this.feedback = feedback;
	}

	public final void setDelay(int delay) {
		if (delay <= 0) {
			delay = 1;
		}
		if (delay > 2000) {
			delay = 2000;
		}

		// Calculate the delay between reading and writing in seconds
		double delay_in_secs = .001 * delay;
		// Get the delay in samples at 22050 samples per second
		int delay_in_samples = (int) (delay_in_secs * 22050);

		// Update our read index to match our new delay
		readIndex = writeIndex - delay_in_samples;
		if (readIndex < 0) {
			readIndex += buffer.length;
		}
	}

	public final void setNext(AudioFilter audioFilter) {
		this.next = audioFilter;
	}

	public final void setEnabled(boolean bypass) {
		this.bypass = bypass;
	}
}
