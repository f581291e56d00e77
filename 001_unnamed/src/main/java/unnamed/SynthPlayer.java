package unnamed;

/**
 * Plays notes on the synth chain: for each note it sets the oscillator's pitch and opens and closes
 * the envelope. As a chain stage it scales the signal by the volume all players share.
 */
public final class SynthPlayer implements AudioFilter {
	// Milliseconds per beat of a note's duration (120 beats per minute).
	private static final int BEAT_MS = 500;
	/**
	 * Shared by every player, so setVolume changes all of them at once.
	 */
	private static double volume = 1;
	private ExtensionUtils oscillator;
	private AdsrEnvelope envelope;
	private AudioFilter input;
	private Note[] notes;

	public SynthPlayer(ExtensionUtils oscillator, AdsrEnvelope envelope, Filter filter, Note[] notes) {
		this.oscillator = oscillator;
		this.envelope = envelope;
		this.notes = notes;
	}

	public static void setVolume(float volume) {
		SynthPlayer.volume = volume;
	}

	public final void setInput(AudioFilter input) {
		this.input = input;
	}

	public final void setNotes(Note[] notes) {
		this.notes = notes;
	}

	public final void play() throws InterruptedException {
		for (Note note : notes) {
			// Equal-tempered pitch from a MIDI note number: 69 gives 440 Hz, 81 gives 880 and 60
			// about 261.6. A duration of 2 lasts 1000 ms.
			playTone(440 * Math.pow(2, (note.value - 69) / 12.0), note.duration * BEAT_MS);
		}
	}

	// Sounds the frequency (Hz) for duration milliseconds; the envelope's release follows.
	public final void playTone(double frequency, int duration) throws InterruptedException {
		oscillator.setSampleRate(frequency);
		envelope.noteOn();
		// Blocks the calling thread for the whole note.
		Thread.sleep(duration);
		envelope.noteOff();
	}

	@Override
	public final int fillBuffer(byte[] buffer) {
		int length = input.fillBuffer(buffer);
		// Two bytes per sample. input must be set before the chain pulls.
		for (int i = 0; i < length; i += 2) {
			setSample(buffer, i, getSample(buffer, i) * volume);
		}
		return length;
	}

	// The chain's buffers hold 16-bit samples, high byte first; these read and write one as -1..1.
	static double getSample(byte[] buffer, int index) {
		// The low byte is masked so it adds as unsigned. Bytes 0x80,0x00 give -1.0, and 0x7F,0xFF
		// give about 0.99997.
		return (short) ((buffer[index] << 8) + (buffer[index + 1] & 0xFF)) / 32768.0;
	}

	static void setSample(byte[] buffer, int index, double value) {
		// The value is clamped first, so a volume above 1 clips instead of wrapping. -1 writes
		// -32767.
		short sample = (short) Math.round(Math.max(-1, Math.min(1, value)) * 32767);
		buffer[index] = (byte) (sample >> 8);
		buffer[index + 1] = (byte) (sample & 0xFF);
	}
}
