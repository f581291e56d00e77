/*
 * Runnable that loads the stored url into the script's WebView, placed between the script's
 * safe-run prefix and its run suffix.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

public final class LoadPageUrlTask implements Runnable
{
	private IOIOScript script;
	private String url;

	public LoadPageUrlTask(IOIOScript script, String url)
	{
		this.script = script;
		this.url = url;
	}

	@Override
	public final void run()
	{
		this.script.m_webView.loadUrl(this.script.m_safeRunPrefix + this.url + this.script.m_runSuffix);
	}
}
