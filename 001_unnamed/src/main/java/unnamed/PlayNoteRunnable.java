/*
 * Calls the synth player's play method on whatever thread runs it, logging any exception instead
 * of throwing it.
 */
package unnamed;

import android.util.Log;

final class PlayNoteRunnable implements Runnable
{
	private SynthClient synth;

	PlayNoteRunnable(SynthClient synth)
	{
		this.synth = synth;
	}

	@Override
	public final void run()
	{
		try
		{
			this.synth.player.play();
		}
		catch (Exception ex)
		{
			Log.d("Nxt", "PlayNote failed: " + ex.toString());
		}
	}
}
