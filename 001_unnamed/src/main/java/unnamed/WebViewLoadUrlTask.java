package unnamed;

import android.webkit.WebView;

import com.lanrino.ioioscript.WebViewIF;

/**
 * Runnable that loads a URL, so the call can be posted to the WebView's thread.
 */
public final class WebViewLoadUrlTask implements Runnable {

    private WebView webView;
    private String url;

    public WebViewLoadUrlTask(WebViewIF owner, WebView view, String url) {
        webView = view;
        this.url = url;
    }

    /**
     * WebView calls belong on the view's own thread, hence a task that can be posted.
     */
    public void run() {
        webView.loadUrl(url);
    }
}
