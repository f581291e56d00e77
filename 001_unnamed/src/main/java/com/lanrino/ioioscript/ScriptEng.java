package com.lanrino.ioioscript;

import android.app.Service;
import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.AppConfig;
import unnamed.ErrorIgnoringWebViewClient;
import unnamed.ScriptBridge;

/**
 * Headless script engine: runs a script file (Service.js, a watch script) in an off-screen WebView,
 * with the same app object and command channel as the script activity.
 */
public class ScriptEng implements IEvent {
    public ScriptBridge app;
    private AppConfig m_chromeClient;
    private WebView m_webView;

    public ScriptEng(Context context, String options) {
        m_webView = new WebView(context);
        WebSettings settings = m_webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page loads app.js and the script itself from file URLs, so file access must be
        // allowed.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        m_chromeClient = new AppConfig();
        m_webView.setWebChromeClient(m_chromeClient);
        m_webView.setWebViewClient(new ErrorIgnoringWebViewClient(this));
        // With no activity, no IDE server starts, and App calls find no activity to fall back to.
        m_chromeClient.initialize(null, this, context instanceof Service ? (Service) context : null, m_webView);
        app = m_chromeClient.m_viewFactory;
    }

    // Loads app.js and the script, then runs its OnStart through OnCreate
    public void runScript(String file) {
        String title = file.substring(file.lastIndexOf("/") + 1);
        String baseUrl = ("file://" + file.replace(title, "")).replace("/assets/", "/android_asset/");
        // The script src is relative to the base URL. The body's onLoad runs OnCreate only after
        // both scripts have loaded.
        m_webView.loadDataWithBaseURL(baseUrl, "<html><head><script language='JavaScript' src='file:///android_asset/app.js'></script>"
                + "<script language='JavaScript' src='" + title + "'></script></head>"
                + "<body onLoad=\"_Run('OnCreate(false,false)')\"></body></html>", "text/html", "UTF-8", null);
    }

    // Runs JavaScript in the engine's page
    public void execute(String js) {
        // Like every WebView call, this must run on the thread that created the WebView.
        m_webView.loadUrl(app.jsPrefix + js + app.jsSuffix);
    }

    // Leaves the object registry alone: the app's activity shares it
    public void stop(boolean destroy) {
        m_chromeClient.m_appStarted = false;
        // After destroy, the WebView must not be used again.
        if (destroy)
            m_webView.destroy();
    }

    @Override
    public void OnEvent(String id, String func, String data) {
        // id and data are inserted as JavaScript source, so callers pass them already quoted. func
        // sits inside single quotes. For example, '_o3', OnTouch, 10,20 gives
        // _Call('OnTouch','_o3',[10,20]).
        execute("_Call('" + func + "'," + id + ",[" + data + "])");
    }

    @Override
    public void OnEvent(String js) {
        execute(js);
    }

    @Override
    public void OnError(String text) {
        Log.e(IOIOScript.logTag, text);
    }

    @Override
    public void OnDebug(String text) {
        Log.d(IOIOScript.logTag, text);
    }

    @Override
    public void OnEvent(String js, boolean fast) {
        execute(js);
    }

    @Override
    public void OnEventFast(String js) {
        execute(js);
    }
}
