package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

public final class FireEventTask implements Runnable
{
	private int mode;
	final String eventName;
	final IOIOScript script;

	public FireEventTask(IOIOScript script, int mode, String eventName)
	{
		this.script = script;
		this.mode = mode;
		this.eventName = eventName;
	}

	@Override
	public final void run()
	{
		if (this.script.chromeClient.ready) try
		{
			if (this.script.evaluateMethod != null)
			{
				if (this.mode < 0) this.script.evaluateMethod.invoke(this.script.webView, new Object[] { this.eventName, null });
				else this.script.evaluateMethod.invoke(this.script.webView, new Object[] { this.script.runPrefix + this.eventName + this.script.runSuffix, null });
			}
			else this.script.webView.post(new LoadUrlRunnable(this));
		}
		catch (Exception e)
		{
			Log.e(IOIOScript.logTag, "Posted FireEvent failed!", e);
		}
	}
}
