/*
 * Reports WebView load errors to the script by firing its Error call with the error description;
 * the error code and failing URL are not passed on.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.IOIOScript;

public final class ScriptWebViewClient extends WebViewClient
{
	private IOIOScript script;

	public ScriptWebViewClient(IOIOScript script)
	{
		this.script = script;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		this.script.fireCall(description, "Error");
	}
}
