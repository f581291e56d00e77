/*
 * Builds an audio chain from an option string and exposes setters that forward to its stages. With
 * "signal", the oscillator feeds the output directly and no player is made, so playTone, playNote
 * and playSequence do nothing. Otherwise the chain runs oscillator, filter, envelope, phaser,
 * echo, player, output, and the player also holds the oscillator, envelope and filter. Each play
 * method sets the oscillator rate to 0, starts the output and runs the player on a new thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public class SynthClient implements IBase
{
	private SignalOutput output;
	private ExtensionUtils oscillator;
	private EchoFilter delay;
	private Phaser phaser;
	private Filter filter;
	private AdsrEnvelope envelope;
	/**
	 * Package-visible so that the play runnables can reach it; it stays null in "signal" mode.
	 */
	SynthPlayer player;

	public SynthClient(Context context, IEvent eventSource, String options)
	{
		output = new SignalOutput();
		oscillator = new ExtensionUtils();
		phaser = new Phaser();
		delay = new EchoFilter();
		filter = new Filter();
		envelope = new AdsrEnvelope();

		Log.d("Nxt", "Creating Synth client object");

		// Options are matched as lowercase substrings, so "VCF+Phaser" takes both the filter and
		// the phaser out of bypass.
		options = options.toLowerCase();

		if (options.indexOf("signal") >= 0)
		{
			oscillator.setSampleRate(440.0);
			oscillator.setWaveform(WaveType.SIN);

			this.output.setInput(this.oscillator);
		}
		else
		{
			this.oscillator.setSampleRate(440.0);
			this.oscillator.setWaveform(WaveType.SIN);

			this.filter.setInput(this.oscillator);
			this.filter.setOrder(1000);
			this.filter.setFilterType(100);
			this.filter.setGain(0.5);
			this.filter.setFrequency(1000);
			this.filter.setBandwidth(1000.0);
			this.filter.setBandwidthWet(0.85);
			this.filter.setResonance(2.0);

			if (options.indexOf("vcf") >= 0)
				this.filter.setBypass(false);

			this.envelope.setInput(this.filter);
			this.envelope.setAttack(1);
			this.envelope.setDecay(100);
			this.envelope.setSustain(0.25);
			this.envelope.setRelease(1000);

			this.envelope.setBypass(false);

			this.phaser.setInput(this.envelope);

			this.phaser.setRate(60.0);
			this.phaser.setDepth(2.0);
			this.phaser.setStages(7);
			this.phaser.setWetDry(50.0);

			if (options.indexOf("phaser") >= 0)
				this.phaser.setBypass(false);

			// The echo stage takes the phaser as its source through setNext rather than setInput.
			this.delay.setNext(this.phaser);
			this.delay.setDelay(250);
			this.delay.setFeedback(10.0);
			if (options.indexOf("delay") >= 0)
				this.delay.setEnabled(false);

			// Starts with one note, value 72 and duration 1, until a play method replaces it.
			Note[] notes =
			{ new Note(72, 1) };
			this.player = new SynthPlayer(this.oscillator, this.envelope, this.filter, notes);
			this.player.setInput(this.delay);

			this.output.setInput(this.player);
		}
	}

	public final void start2()
	{
		this.output.start();
	}

	public final void setFrequency(float frequency)
	{
		oscillator.setSampleRate(frequency);
	}

	public final void setStereo(float leftVol, float rightVol)
	{

		this.output.setStereo(leftVol, rightVol);
	}

	public final void setPhaser(float rate, float feedback, int stages, float wetdry)
	{
		// Rate and wet/dry are scaled by 100, so 0.6 and 0.5 give the constructor's 60.0 and 50.0.
		// Feedback goes to the phaser depth unscaled.
		this.phaser.setRate(rate * 100);
		this.phaser.setDepth(feedback);
		this.phaser.setStages(stages);
		this.phaser.setWetDry(wetdry * 100);
	}

	public final void playTone(float frequency, int duration)
	{

		if (this.player != null)
		{
			// The oscillator rate is reset to 0.0 before the output starts; the frequency travels
			// to the player through the runnable.
			oscillator.setSampleRate(0.0);
			this.output.start();
			// Running on a new thread lets this call return at once, and each call starts another
			// thread.
			new Thread(new PlayToneRunnable(this, frequency, duration)).start();
		}
	}

	public final void setAttack(int attack)
	{
		this.envelope.setAttack(attack);
	}

	public final void setEnvelope(int attack, int decay, float sustain, int release)
	{
		this.envelope.setAttack(attack);
		this.envelope.setDecay(decay);
		this.envelope.setSustain(sustain);
		this.envelope.setRelease(release);
	}

	public final void setFilter(int order, int filtertype, float gain, int frequency, int bandwidth, float bandwidthWet, float resonance)
	{
		this.filter.setOrder(order);
		this.filter.setFilterType(filtertype);
		this.filter.setGain(gain);
		this.filter.setFrequency(frequency);
		this.filter.setBandwidth((double) bandwidth);
		this.filter.setBandwidthWet(bandwidthWet);
		this.filter.setResonance(resonance);
	}

	public final void setWaveform(String waveform)
	{
		// Substrings are tested in the order square, saw, white, so "Sawtooth" picks SAW and any
		// unmatched name falls back to sine.
		waveform = waveform.toLowerCase();

		if (waveform.indexOf("square") >= 0)
			this.oscillator.setWaveform(WaveType.SQU);
		else if (waveform.indexOf("saw") >= 0)
			this.oscillator.setWaveform(WaveType.SAW);
		else if (waveform.indexOf("white") >= 0)
			this.oscillator.setWaveform(WaveType.WHITE);
		else
			this.oscillator.setWaveform(WaveType.SIN);
	}

	public final void setEnvelopeEnabled(boolean value)
	{
		// Bypass is the inverse of enabled; setFilterEnabled and setPhaserEnabled follow the same
		// rule.
		this.envelope.setBypass(!value);
	}

	public final void stop()
	{
		this.output.stop();
	}

	public final void setVolume(float volume)
	{

		// Calls the static SynthPlayer.setVolume rather than a method on this client's player.
		SynthPlayer.setVolume(volume);
	}

	public final void setDecay(int decay)
	{
		this.envelope.setDecay(decay);
	}

	public final void playNote(String notename)
	{
		if (this.player != null)
		{
			// A single note with duration 2, whose value is parsed from the name by
			// FileUtils.parseNoteValue.
			Note[] notes =
			{ new Note(FileUtils.parseNoteValue(notename), 2) };
			this.player.setNotes(notes);
			oscillator.setSampleRate(0.0);
			this.output.start();
			new Thread(new PlayNoteRunnable(this)).start();
		}
	}

	public final void setFilterEnabled(boolean value)
	{
		this.filter.setBypass(!value);
	}

	public final void pause()
	{

		this.output.pause();
	}

	public final void setSustain(float sustain)
	{
		this.envelope.setSustain(sustain);
	}

	@Override
	public void SetId(String id)
	{
	}

	public final void setRelease(int release)
	{
		this.envelope.setRelease(release);
	}

	public final void playSequence(String sequence)
	{
		if (this.player != null)
		{

			// Expects comma-separated note:duration items. For example, "60:1,64:2" yields two
			// notes, and an item without a colon makes parts[1] throw
			// ArrayIndexOutOfBoundsException.
			String[] stringNotes = sequence.split(",");
			Note[] notes = new Note[stringNotes.length];
			for (int i = 0; i < stringNotes.length; i++)
			{
				String stringNote = stringNotes[i];
				String[] parts = stringNote.split(":");

				// Both halves go through parseNoteValue, including the duration.
				Log.d("Nxt", "Note:" + FileUtils.parseNoteValue(parts[0]) + " Dur:" + FileUtils.parseNoteValue(parts[1]));
				notes[i] = new Note(FileUtils.parseNoteValue(parts[0]), FileUtils.parseNoteValue(parts[1]));
			}

			this.player.setNotes(notes);
			oscillator.setSampleRate(0.0);
			this.output.start();
			new Thread(new PlayNoteTask(this)).start();
		}
	}

	public final void setPhaserEnabled(boolean value)
	{
		this.phaser.setBypass(!value);
	}

	public final void setDelayEnabled(boolean value)
	{
		this.delay.setEnabled(!value);
	}

	public final void setResonance(float resonance)
	{
		this.filter.setResonance(resonance);
	}

	public final void setCutoff(int cutoff)
	{
		this.filter.setFrequency(cutoff);
	}

	/**
	 * Sets the filter's wet bandwidth, not its gain.
	 */
	public final void setFilterGain(float value)
	{
		this.filter.setBandwidthWet(value);
	}

	public final void setFilterType(int filtertype)
	{
		this.filter.setFilterType(filtertype);
	}

	public final void setFilterQ(float resonance)
	{
		// Same call as setResonance; setCutoff and setFilterFrequency likewise make the same call
		// as each other.
		this.filter.setResonance(resonance);
	}

	public final void setFilterOrder(int value)
	{
		this.filter.setOrder(value);
	}

	public final void setPhaserRate(float rate)
	{
		// Scaled by 100, like the rate in setPhaser.
		this.phaser.setRate(rate * 100);
	}

	public final void setFilterFrequency(int frequency)
	{
		this.filter.setFrequency(frequency);
	}

	public final void setPhaserDepth(float depth)
	{
		this.phaser.setDepth(depth);
	}

	public final void setPhaserStages(int stages)
	{
		this.phaser.setStages(stages);
	}

	public final void setPhaserFeedback(float feedback)
	{
		// Sets the phaser depth, exactly as setPhaserDepth and the feedback argument of setPhaser
		// do.
		this.phaser.setDepth(feedback);
	}

	public final void setDelayTime(int milliseconds)
	{
		this.delay.setDelay(milliseconds);
	}

	public final void setDelayFeedback(float value)
	{
		// Scaled by 100, so 0.1 gives the constructor's 10.0.
		this.delay.setFeedback(value * 100);
	}
}
