/*
 * Delivers a named event or script to the WebView, but only once the chrome client reports the app
 * started. When an evaluateJavascript method is available it is invoked by reflection: a negative
 * mode passes eventName as is, and any other mode wraps it in the eval prefix and run suffix.
 * Without that method, a LoadUrlRunnable is posted instead, and failures are logged.
 */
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
		if (this.script.m_chromeClient.m_appStarted) try
		{
			if (this.script.m_evaluateJavascript != null)
			{
				if (this.mode < 0) this.script.m_evaluateJavascript.invoke(this.script.m_webView, new Object[] { this.eventName, null });
				else this.script.m_evaluateJavascript.invoke(this.script.m_webView, new Object[] { this.script.m_evalPrefix + this.eventName + this.script.m_runSuffix, null });
			}
			else this.script.m_webView.post(new LoadUrlRunnable(this));
		}
		catch (Exception e)
		{
			Log.e(IOIOScript.logTag, "Posted FireEvent failed!", e);
		}
	}
}
