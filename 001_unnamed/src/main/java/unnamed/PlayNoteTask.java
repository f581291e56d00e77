/*
 * Calls the synth player's play method on whatever thread runs it; any exception is logged and not
 * rethrown.
 */
package unnamed;

import android.util.Log;

final class PlayNoteTask implements Runnable 
{
	private SynthClient synth;

	PlayNoteTask(SynthClient synth)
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
