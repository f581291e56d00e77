/*
 * A WebViewClient whose handler for page load errors has an empty body, so errors reported through
 * that callback lead to no action.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.WebViewIF;

public final class IgnoreErrorWebViewClient extends WebViewClient {

    public IgnoreErrorWebViewClient(WebViewIF owner) {
    }

    @Override
    public void onReceivedError(WebView view, int code, String description, String url) {
    }
}
