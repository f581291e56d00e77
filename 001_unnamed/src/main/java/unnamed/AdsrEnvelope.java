/*
 * Applies an attack, decay, sustain and release gain curve to audio pulled from an input filter.
 * fillBuffer reads the input into the buffer, then multiplies each two-byte sample by nextSample,
 * which advances a per-sample state machine by one step. noteOn and noteOff only raise flags, and
 * nextSample acts on them at its next call. The set* methods turn millisecond times into stage
 * lengths in samples and per-sample slopes at the fixed sample rate.
 */
package unnamed;

public class AdsrEnvelope implements AudioFilter {
	// Chain: the input's samples are scaled by the envelope unless bypassed
	private AudioFilter input;
	private boolean bypass;

	// State-machine
	private boolean noteOnRequested = false;
	private boolean noteOffRequested = false;
	/**
	 * Number of samples spent in the current stage; it is reset to 0 on entry to attack and to
	 * release, and on the switch from attack to decay.
	 */
	private int counter = 0;
	private EnvelopeState state = EnvelopeState.STATE_IDLE;
 
	// Envelope parameters
	private double sustainLevel = 0;
	private int decayMs;
	private int releaseMs;
	/**
	 * Derived by setAttack, setDecay and setRelease; the decay and release slopes also depend on
	 * sustainLevel, so setSustain recomputes them.
	 */
	private int attackSamples;
	private int decaySamples;
	private int releaseSamples;
	private double attackStep;
	private double decayStep;
	private double releaseStep;
	// Seconds per sample (22050 Hz)
	private double timeScale = 4.5351473922902495e-05;
 
	
	public final void setInput(AudioFilter input) { this.input = input; }
	public final void setBypass(boolean bypass) { this.bypass = bypass; }

	@Override
	public final int fillBuffer(byte[] buffer) {
		int length = input.fillBuffer(buffer);
		// When bypassed the samples pass through unchanged and nextSample is not called, so the
		// envelope does not advance during bypass.
		if (!bypass)
			for (int i = 0; i < length; i += 2)
				SynthPlayer.setSample(buffer, i, SynthPlayer.getSample(buffer, i) * nextSample());
		return length;
	}

	/**
	 * Only flags are set here; the audio path picks them up on its next nextSample call.
	 */
	public final void noteOn() { this.noteOnRequested = true; }
	public final void noteOff() { this.noteOffRequested = true; }
 
	public final void setSustain(double level) {
		// Clamps the level into 0..1, so -0.2 becomes 0 and 1.5 becomes 1.
		sustainLevel = (level < 0) ? 0 : level;
		sustainLevel = (sustainLevel > 1) ? 1 : sustainLevel;
 
		// Decay falls from 1 to sustainLevel and release falls from sustainLevel to 0, so both
		// slopes are rebuilt with the stored times; a time of 0 that was never set becomes 1 ms.
		this.setDecay(decayMs);
		this.setRelease(releaseMs);
	}
 
	public final double nextSample() {
		// Stays 0 when idle and on any step that only changes state, such as the step that starts
		// the attack.
		double outputEnvMul = 0;
	    switch (state) {
	      case STATE_IDLE:
	        // A note-off that arrives while idle is discarded so it cannot cut short the next
	        // note.
	        noteOffRequested = false;
	        if (noteOnRequested)
	        {
	          noteOnRequested = false;
	          counter = 0;
	          state = EnvelopeState.STATE_ATTACK;
	        }
	        break;
	      case STATE_ATTACK:
	        // A new note-on while a note is active moves to idle without clearing the flag, so the
	        // idle branch on the next step restarts the attack from 0.
	        if (noteOnRequested)
	          state = EnvelopeState.STATE_IDLE;
	        else if (noteOffRequested)
	        {
	          noteOffRequested = false;
	          counter = 0;
	          state = EnvelopeState.STATE_RELEASE; 
	        }
	        else
	        {
	          // Rises linearly from 0; with a 10 ms attack, samples = 220.5, attackSamples = 220
	          // and the last attack value is 220 / 220.5, about 0.998, before the switch to decay.
	          outputEnvMul = counter*attackStep;
	          if(counter >= attackSamples)
	          {
	            counter = 0;
	            state = EnvelopeState.STATE_DECAY; 
	          }
	          else
	            counter++;
	        }
	        break;
	      case STATE_DECAY:
	        if (noteOnRequested)
	          state = EnvelopeState.STATE_IDLE;
	        else if (noteOffRequested)
	        {
	          noteOffRequested = false;
	          counter = 0;
	          state = EnvelopeState.STATE_RELEASE; 
	        }
	        else
	        {
	          // Falls from 1 and reaches sustainLevel after decaySamples steps; the counter is not
	          // reset because sustain ignores it.
	          outputEnvMul = 1 - (counter*decayStep);
	          if(counter >= decaySamples)
	            state = EnvelopeState.STATE_SUSTAIN; 
	          else
	            counter++;
	        }
	        break;
	      case STATE_SUSTAIN:
	        if (noteOnRequested)
	          state = EnvelopeState.STATE_IDLE;
	        else 
	        {
	          // Holds sustainLevel for as long as no note-off arrives.
	          outputEnvMul = sustainLevel;
	          if (noteOffRequested)
	          {
	            noteOffRequested = false;
	            counter = 0;
	            state = EnvelopeState.STATE_RELEASE; 
	          }
	        }
	        break;
	      case STATE_RELEASE:
	        if (noteOnRequested)
	          state = EnvelopeState.STATE_IDLE;
	        else
	        {
	          // Falls from sustainLevel by releaseStep per sample; the clamp stops rounding from
	          // producing a negative gain before the stage returns to idle.
	          outputEnvMul = sustainLevel - (counter*releaseStep);
	          if (outputEnvMul < 0) outputEnvMul = 0;
	          if(counter >= releaseSamples)
	            state = EnvelopeState.STATE_IDLE;
	          else
	            counter++;
	        }
	        break;
	      default:
	        break;
	    }
	    // The gain never exceeds 0.98, so a sample is never scaled to its full value.
	    return outputEnvMul * 0.98;
	}
 
	public final void setAttack(int ms)
	{
		if (ms <= 0) ms = 1;

		// The time is clamped to 1..5000 ms before conversion; 5000 ms gives 5 /
		// 4.5351473922902495e-05 = 110250 samples.
		double samples = (((ms > 5000) ? 5000 : ms) * 0.001) / timeScale;
		attackSamples = (int)samples;
		attackStep = 1 / samples;
	}
 
	public final void setDecay(int ms)
	{
		if (ms <= 0) ms = 1;
		if (ms > 5000) ms = 5000;
		decayMs = ms;
		double samples = (decayMs * 0.001) / timeScale;
		decaySamples = (int)samples;
		// With sustainLevel 0.5 and 100 ms, samples = 2205, so decayStep = 0.5 / 2205 and the
		// level drops from 1 to 0.5 over 2205 samples.
		decayStep = (1-sustainLevel) / samples;
	}
 
	public final void setRelease(int ms)
	{
		if (ms <= 0) ms = 1;
		if (ms > 5000) ms = 5000;
		releaseMs = ms;
		double samples = (releaseMs * 0.001) / timeScale;
		releaseSamples = (int)samples;
		// With sustainLevel 0.5 and 200 ms, samples = 4410 and releaseStep = 0.5 / 4410, so the
		// level reaches 0 after 4410 samples.
		releaseStep = sustainLevel / samples;
	}
}
