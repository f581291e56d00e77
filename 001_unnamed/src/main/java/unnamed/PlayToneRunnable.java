/*
 * Carries a frequency and a duration to another thread and calls the synth player's playTone with
 * them. Any exception is logged rather than thrown, so the thread ends quietly.
 */
package unnamed;

import android.util.Log;

final class PlayToneRunnable implements Runnable
{
	private SynthClient synth;
	private float frequency;
	private int duration;

	PlayToneRunnable(SynthClient synth, float frequency, int duration)
	{
		this.synth = synth;
		this.frequency = frequency;
		this.duration = duration;
	}

	@Override
	public final void run()
	{
		try
		{
			this.synth.player.playTone(this.frequency, this.duration);
		}
		catch (Exception ex)
		{
			Log.d("Nxt", "PlayTone failed: " + ex.toString());
		}
	}
}
