package com.lanrino.androidscriptfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.JsPromptResult;

import com.lanrino.ioioscript.IOIOScript;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the WebView's part for a script activity: sends commands to its chrome client as prompt('#', cmd) and
 * collects each piece of JavaScript the app sends back to the page.
 */
public final class ScriptPage {
    public final IOIOScript activity;
    public final List<String> sent = new ArrayList<>();
    private String lastJs, lastUrl;

    private ScriptPage(IOIOScript activity) {
        this.activity = activity;
    }

    /** Starts the activity; mainFile, if given, is its main script (as NewActivity's extra sets it). */
    public static ScriptPage start(Class<? extends IOIOScript> type, String mainFile) {
        org.robolectric.android.controller.ActivityController<? extends IOIOScript> controller = Robolectric.buildActivity(type);
        if (mainFile != null)
            controller.get().m_appPath = mainFile;
        ScriptPage page = new ScriptPage(controller.setup().get());
        page.idle();
        return page;
    }

    public ShadowWebView webView() {
        return shadowOf(activity.m_webView);
    }

    /** The page the activity loaded. */
    public String html() {
        return webView().getLastLoadDataWithBaseURL().data;
    }

    /** Sends one command and returns what the chrome client confirmed. */
    public String send(String cmd) {
        JsPromptResult result = new JsPromptResult(r -> { });
        activity.m_chromeClient.onJsPrompt(activity.m_webView, "", "#", cmd, result);
        idle();
        return result.getStringResult();
    }

    /** Runs the main looper's tasks one at a time (those due within a second too), recording the page's JavaScript. */
    public void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 1000;
        for (int i = 0; i < 10000; i++) {
            if (looper.isIdle()) {
                long next = looper.getNextScheduledTaskTime().toMillis();
                if (next == 0 || next > end)
                    break;
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - SystemClock.uptimeMillis()));
            }
            looper.runOneTask();
            record();
        }
        record();
    }

    private void record() {
        String js = webView().getLastEvaluatedJavascript();
        if (js != null && js != lastJs)
            sent.add(js);
        lastJs = js;
        String url = webView().getLastLoadedUrl();
        if (url != null && url != lastUrl)
            sent.add(url);
        lastUrl = url;
    }

    /** Idles until a piece of JavaScript sent to the page contains the text (background threads post it), at most 10 s. */
    public String await(String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            for (String js : sent)
                if (js.contains(text))
                    return js;
        }
        throw new AssertionError("No " + text + " in " + sent);
    }

    /** Starts the activity an intent names (as a parent's startActivity would), with the intent's extras. */
    public static ScriptPage launch(android.content.Intent intent) throws ClassNotFoundException {
        Class<? extends IOIOScript> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IOIOScript.class);
        ScriptPage page = new ScriptPage(Robolectric.buildActivity(type, intent).setup().get());
        page.idle();
        return page;
    }
}
