package com.lanrino.androidscriptfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;

import com.lanrino.ioioscript.IOIOScript;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptStackElement;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AppConfig;

/**
 * Plays the WebView's part for a script activity: sends commands to its chrome client as prompt('#', cmd) and
 * collects each piece of JavaScript the app sends back to the page. A page started with run() also runs its
 * JavaScript in Rhino: the page's script files, its onLoad, and each piece the app sends, in order, in one scope.
 */
public final class ScriptPage {
    /**
     * Only quoted src attributes are found; scripts inline in the page are not run.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*\\ssrc=['\"]([^'\"]*)['\"]", Pattern.CASE_INSENSITIVE);
    /**
     * A scheme at the start, as in "file:", marks a piece as a page to load rather than code.
     */
    private static final Pattern URL = Pattern.compile("[a-z][a-z0-9+.-]*:");
    /**
     * Only a double-quoted onLoad is found.
     */
    private static final Pattern ON_LOAD = Pattern.compile("<body[^>]*\\sonLoad=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    public final IOIOScript activity;
    public final List<String> sent = new ArrayList<>();
    private final boolean runsJs;
    private final List<String> pending = new ArrayList<>();
    private Scriptable scope;
    private ShadowWebView.LoadDataWithBaseURL loaded;
    /**
     * How far into the WebView's list has been copied; that list is never cleared, so this only
     * grows.
     */
    private int taken;

    private ScriptPage(IOIOScript activity, boolean runsJs) {
        this.activity = activity;
        this.runsJs = runsJs;
    }

    /** Starts the activity; mainFile, if given, is its main script (as NewActivity's extra sets it). */
    public static ScriptPage start(Class<? extends IOIOScript> type, String mainFile) {
        return start(Robolectric.buildActivity(type), mainFile, false);
    }

    /** Starts the activity as start() does and runs its page's JavaScript as the WebView would. */
    public static ScriptPage run(Class<? extends IOIOScript> type, String mainFile) {
        return start(Robolectric.buildActivity(type), mainFile, true);
    }

    /** Starts the activity an intent names (as a parent's startActivity would), with the intent's extras. */
    public static ScriptPage launch(android.content.Intent intent) throws ClassNotFoundException {
        return launch(intent, false);
    }

    public static ScriptPage launch(android.content.Intent intent, boolean runsJs) throws ClassNotFoundException {
        // Throws ClassCastException if the named class is not an IOIOScript.
        Class<? extends IOIOScript> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IOIOScript.class);
        return start(Robolectric.buildActivity(type, intent), null, runsJs);
    }

    /** The screen this one started last, if any, started as Android would (its page runs if this one's does). */
    public ScriptPage next() throws ClassNotFoundException {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : launch(intent, runsJs);
    }

    private static ScriptPage start(ActivityController<? extends IOIOScript> controller, String mainFile, boolean runsJs) {
        // Set before setup() so the activity's creation already sees the main file.
        if (mainFile != null)
            controller.get().m_appPath = mainFile;
        ScriptPage page = new ScriptPage(controller.setup().get(), runsJs);
        page.idle();
        return page;
    }

    public PageWebView webView() {
        return Shadow.extract(activity.m_webView);
    }

    /** The page the activity loaded, or the URL of an HTML app's page. */
    public String html() {
        ShadowWebView.LoadDataWithBaseURL data = webView().getLastLoadDataWithBaseURL();
        return data != null ? data.data : webView().getLastLoadedUrl();
    }

    /** The id of the object of this type that the app registered last. */
    public static String lastId(Class<?> type) {
        return AppConfig.viewRegistry.entrySet().stream().filter(e -> type.isInstance(e.getValue().value))
                .map(e -> e.getKey()).max(Comparator.comparingInt(k -> Integer.parseInt(k.substring(2)))).get();
    }

    /** Sends one command and returns what the chrome client confirmed. */
    public String send(String cmd) {
        JsPromptResult result = new JsPromptResult(r -> { });
        // Passed as message "#" with the command as the default value, as prompt('#', cmd) in the
        // page would.
        activity.m_chromeClient.onJsPrompt(activity.m_webView, "", "#", cmd, result);
        idle();
        return result.getStringResult();
    }

    /** Runs the main looper's tasks one at a time (those due within a second too), recording the page's JavaScript. */
    public void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks due up to one second of simulated time ahead run; later ones wait for the next
        // idle().
        long end = SystemClock.uptimeMillis() + 1000;
        record();
        // Bounded so a task that keeps posting itself cannot hang the test.
        for (int i = 0; i < 10000; i++) {
            if (looper.isIdle()) {
                long next = looper.getNextScheduledTaskTime().toMillis();
                // A zero time means nothing is scheduled.
                if (next == 0 || next > end)
                    break;
                // Moves the simulated clock to the next task's due time so delayed tasks run
                // without waiting.
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - SystemClock.uptimeMillis()));
            }
            looper.runOneTask();
            record();
        }
    }

    // Takes what the app sent to the page since the last look; a page that runs JavaScript runs each piece, in order
    private void record() {
        for (;;) {
            // Compared by identity: a new load produces a new object even with the same HTML.
            if (runsJs && webView().getLastLoadDataWithBaseURL() != loaded) {
                loaded = webView().getLastLoadDataWithBaseURL();
                load(loaded.data, loaded.baseUrl);
            }
            List<String> all = webView().sent;
            synchronized (all) {
                for (; taken < all.size(); taken++) {
                    sent.add(all.get(taken));
                    if (runsJs)
                        pending.add(all.get(taken));
                }
            }
            if (pending.isEmpty())
                return;
            // One piece at a time, then the lists are checked again, since running it may send
            // more or load a new page.
            String js = pending.remove(0);
            if (js.startsWith("javascript:"))
                eval(js.substring(11), "");
            else if (URL.matcher(js).lookingAt())
                load(read(js), js.substring(0, js.lastIndexOf('/') + 1));
            else
                eval(js, "");
        }
    }

    // A new page: its script files in order in a fresh scope, then its body's onLoad
    private void load(String html, String baseUrl) {
        try (Context cx = enter()) {
            // A fresh global scope per page, so nothing defined by the previous page survives.
            ScriptableObject global = cx.initStandardObjects();
            scope = global;
            global.put("window", global, global);
            global.put("prompt", global, new Native("prompt"));
            Scriptable console = cx.newObject(global);
            for (String level : new String[] {"log", "info", "warn", "error", "debug"})
                console.put(level, console, new Native(level));
            global.put("console", global, console);
            // Added before the page's scripts run, so they can call the app's interfaces straight
            // away.
            for (Map.Entry<String, Object> e : webView().interfaces.entrySet())
                global.put(e.getKey(), global, Context.javaToJS(e.getValue(), global));
        }
        // With no HTML only the bare scope is built, as eval() needs one before any page has
        // loaded.
        if (html == null)
            return;
        for (Matcher m = SCRIPT.matcher(html); m.find(); ) {
            // Relative src paths resolve against the page's base URL, or against nothing when
            // there is none.
            String url = URI.create(baseUrl == null ? "" : baseUrl).resolve(m.group(1)).toString();
            String code = read(url);
            if (code != null)
                eval(code, url);
        }
        Matcher onLoad = ON_LOAD.matcher(html);
        if (onLoad.find())
            eval(onLoad.group(1), baseUrl);
    }

    // A file:///android_asset/ URL from the app's assets, any other file: URL from the disk; null if it is not there
    private String read(String url) {
        try {
            String path = URI.create(url).getPath();
            try (InputStream in = path.startsWith("/android_asset/")
                    ? activity.getAssets().open(path.substring(15)) : Files.newInputStream(new File(path).toPath())) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // A bad URL or a missing or unreadable file gives null; callers skip it.
            return null;
        }
    }

    private void eval(String code, String source) {
        if (scope == null)
            load(null, null);
        try (Context cx = enter()) {
            cx.evaluateString(scope, code, source, 1, null);
        } catch (RhinoException e) {
            console(ConsoleMessage.MessageLevel.ERROR, "Uncaught " + e.details(), e.sourceName(), e.lineNumber());
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setInterpretedMode(true);
        // Java strings and numbers returned to scripts become JavaScript primitives, so
        // comparisons and string methods act as in the browser.
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }

    private void console(ConsoleMessage.MessageLevel level, String text, String source, int line) {
        webView().getWebChromeClient().onConsoleMessage(new ConsoleMessage(text, source, line, level));
    }

    // prompt() and console's methods, as the WebView gives them to the page
    private final class Native extends BaseFunction {
        private final String name;

        Native(String name) {
            this.name = name;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            if (name.equals("prompt")) {
                JsPromptResult result = new JsPromptResult(r -> { });
                // A missing argument is passed as an empty string.
                webView().getWebChromeClient().onJsPrompt(activity.m_webView, "", args.length > 0 ? Context.toString(args[0]) : "",
                        args.length > 1 ? Context.toString(args[1]) : "", result);
                return result.getStringResult();
            }
            StringBuilder text = new StringBuilder();
            for (Object arg : args)
                text.append(text.length() > 0 ? " " : "").append(Context.toString(arg));
            // The file and line of the innermost script frame, that is the console call; 0 and ""
            // when there is none.
            ScriptStackElement[] stack = new EvaluatorException("").getScriptStack();
            // info, log and debug are all reported at LOG level.
            console(name.equals("error") ? ConsoleMessage.MessageLevel.ERROR : name.equals("warn") ? ConsoleMessage.MessageLevel.WARNING
                    : ConsoleMessage.MessageLevel.LOG, text.toString(), stack.length > 0 ? stack[0].fileName : "", stack.length > 0 ? stack[0].lineNumber : 0);
            return Context.getUndefinedValue();
        }
    }

    /** Idles until a piece of JavaScript sent to the page contains the text (background threads post it), at most 10 s. */
    public String await(String text) throws InterruptedException {
        // Real time, sleeping between looks, since background threads post their JavaScript on
        // their own schedule.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            // Everything sent since the last clear is searched, so a match from before this call
            // returns at once.
            for (String js : sent)
                if (js.contains(text))
                    return js;
        }
        throw new AssertionError("No " + text + " in " + sent);
    }
}
