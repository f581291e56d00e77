package com.lanrino.androidscriptfree;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView shadow (set in robolectric.properties), keeping every piece of JavaScript and every URL sent
 * to the page in order, where ShadowWebView keeps only the last, and the objects added with addJavascriptInterface.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    /**
     * Synchronized because background threads can send JavaScript while ScriptPage copies this
     * list, which it does holding the list's lock.
     */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    /**
     * A second interface under the same name replaces the first but keeps its place in the order.
     */
    public final Map<String, Object> interfaces = new LinkedHashMap<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // The shadow's own method runs first, so getLastLoadedUrl still answers as ShadowWebView's
        // does.
        super.loadUrl(url);
        sent.add(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        sent.add(script);
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }
}
