/*
 * WebView client whose only change is an empty legacy error callback, so page load failures
 * trigger no handling here.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.ScriptEng;

public final class ErrorIgnoringWebViewClient extends WebViewClient {

	public ErrorIgnoringWebViewClient(ScriptEng engine) {
	}	
	
	// Load errors are ignored
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
	}
}
