/*
 * A chrome client that forwards console messages and JavaScript alert, confirm and prompt dialogs
 * to owner.script.m_chromeClient. It drops error-level console messages when the host's options
 * contain "ignoreerrors", and it reports load progress to a script callback. The host given to the
 * constructor is used only for that options check. The public owner field must be set before
 * callbacks arrive, because the forwarding handlers and the progress report read it.
 */
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanrino.ioioscript.WebViewIF;

public final class ScriptWebChromeClient extends WebChromeClient {

    /**
     * Name of the script function that receives progress values; while it is null, progress is not
     * reported.
     */
    public String progressCallback;
    private WebViewIF host;
    public WebViewIF owner;

    public ScriptWebChromeClient(WebViewIF host) {
        this.host = host;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage m) {
        if(m.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
            if(WebViewIF.getOptions(host).contains("ignoreerrors"))
                return true;
        return owner.script.m_chromeClient.onConsoleMessage(m);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return owner.script.m_chromeClient.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return owner.script.m_chromeClient.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return owner.script.m_chromeClient.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress 75 calls the callback with the string "75", together with the owner's id.
        if (progressCallback != null)
            owner.script.callJs(owner.id, progressCallback, "" + newProgress);
    }
}
