package unnamed;

/**
 * One note for SynthPlayer: value is a MIDI note number (69 is A at 440 Hz), duration counts beats.
 */
public final class Note {
	final int value;
	final int duration;

	public Note(int value, int duration) {
		this.value = value;
		this.duration = duration;
	}
}
