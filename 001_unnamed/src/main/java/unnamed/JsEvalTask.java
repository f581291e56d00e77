/*
 * A Runnable that runs a stored script in a WebView when it is run, by loading it as a URL; for
 * "go()" it loads "javascript:go()".
 */
package unnamed;

import android.webkit.WebView;

import com.lanrino.ioioscript.WebViewIF;

public final class JsEvalTask implements Runnable {

    private WebView webView;
    private String script;

    public JsEvalTask(WebViewIF owner, WebView view, String script) {
        webView = view;
        this.script = script;
    }

    public final void run() {
        webView.loadUrl("javascript:" + script);
    }
}
