/*
 * Handles a page's chrome events and runs its bridge commands by reflection. onJsPrompt hands each
 * "#" prompt to callCommand, which finds the target and a matching method or field, converts each
 * text argument with toArgument, and turns the result into text or a new registry id with
 * toResult. viewRegistry and lastId are static and shared by every instance in the process, while
 * m_ids lists only this instance's ids for shutdown to remove. initialize must run first, because
 * callCommand, runScript and putValue read m_viewFactory.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The script host's chrome client, settings and theme holder. Scripts reach Java through prompt('#', cmd):
 * cmd is "target.method" followed by each argument after a \f; target App is the ScriptBridge, then the activity
 * for a name the bridge lacks (a public field of either, given one argument, is set), any other target an id in viewRegistry.
 */
public class AppConfig extends WebChromeClient {
	public static String tag = "Nxt";
	public static HashMap<String, ListNode> viewRegistry = new HashMap<String, ListNode>();
	public static boolean isThirdParty = false;
	public static boolean isNewVersion = false;
	public static float appVersion = 1.0f;
	public static boolean isPremium = false;
	public static boolean premiumUnlocked = false;
	public static boolean useApkAssets = false;
	public static boolean execBlocked = false;
	public static String defaultTarget = "";
	public static ColorTheme theme = new ColorTheme("");
	/**
	 * It is incremented before use, so the first id handed out is "_o1" and no id repeats within
	 * the process.
	 */
	private static int lastId = 0;

	public IOIOScript m_activity;
	public IEvent m_eventListener;
	public ScriptBridge m_viewFactory;
	public WebView webView;
	public JettyServer messageSink;
	public PluginManager m_resultHandler;
	public String m_mainFile;
	public boolean m_debugMode = false;
	/**
	 * Set when the page sends the "_Start" prompt; cleared by shutdown and by ScriptEng.stop.
	 */
	public boolean m_appStarted = false;
	private final ArrayList<String> m_ids = new ArrayList<String>();

	public AppConfig() {
	}

	public void initialize(IOIOScript activity, IEvent listener, Service service, WebView view) {
		m_activity = activity;
		m_eventListener = listener;
		webView = view;
		// runScript and putValue use the bridge's context, which is the activity when there is one
		// and the service otherwise.
		m_viewFactory = new ScriptBridge(activity != null ? activity : service, activity, service, this);
		// The app that hosts the IDE (it takes the _IdeCmd broadcasts) serves it over Wi-Fi
		if (activity != null && !activity.m_isServer && !isThirdParty) {
			// A failed start is only logged, so the page runs on without the server.
			messageSink = new JettyServer(activity, 8088);
			try {
				messageSink.start();
			} catch (Exception e) {
				Log.e(tag, "IDE server failed to start", e);
			}
		}
	}

	// Sends a command to the IDE (from an app it started) or to the app (from the IDE)
	public void runScript(String type, String msg, boolean fromScript) {
		// With no activity, as in ScriptEng, toIde is true and the action is appName followed by
		// "_IdeCmd"; an activity that is not the server sends "_AppCmd" instead.
		boolean toIde = m_activity == null || m_activity.m_isServer;
		Context ctx = m_viewFactory.context;
		Intent intent = new Intent(IOIOScript.appName + (toIde ? "_IdeCmd" : "_AppCmd"));
		intent.putExtra("Type", type);
		intent.putExtra("Msg", msg);
		ctx.sendBroadcast(intent);
	}

	// A setting of the app (e.g. _AutoBoot, which MyServiceStarter reads at boot)
	public void putValue(String name, String value) {
		FileUtils.setPref(m_viewFactory.context, name, value, "spremote");
	}

	// Takes this page's objects out of the registry (the screens of one process share it)
	public void shutdown() {
		m_appStarted = false;
		viewRegistry.keySet().removeAll(m_ids);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage m) {
		// Errors go to OnError and, when there is an activity, to an error dialog; every other
		// level goes to OnDebug. Returning true marks the message as handled.
		String text = m.message() + " (" + m.sourceId() + ":" + m.lineNumber() + ")";
		if (m.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
			m_eventListener.OnError(text);
			if (m_activity != null)
				m_activity.showErrorDialog(m.message(), m.lineNumber(), m.sourceId(), false);
		} else
			m_eventListener.OnDebug(text);
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		new AlertDialog.Builder(view.getContext()).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsConfirmButtonListener(this, result))
				.setCancelable(false).show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		new AlertDialog.Builder(view.getContext()).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsConfirmClickListener(this, result))
				.setNegativeButton(android.R.string.cancel, new JsCancelClickListener(this, result))
				.setCancelable(false).show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Only the exact message "#" marks a bridge command, which is carried in the default
		// value; any other prompt gets a real input dialog prefilled with that value.
		if (!"#".equals(message)) {
			View layout = LayoutInflater.from(view.getContext()).inflate(R.layout.prompt_dialog, null);
			((EditText) layout.findViewById(R.id.prompt_input_field)).setText(defaultValue);
			new AlertDialog.Builder(view.getContext()).setMessage(message).setView(layout)
					.setPositiveButton(android.R.string.ok, new JsPromptConfirmListener(this, layout, result))
					.setNegativeButton(android.R.string.cancel, new JsPromptCancelClickListener(this, result))
					.setOnCancelListener(new JsPromptCancelListener(this, result)).show();
			return true;
		}
		if ("_Start".equals(defaultValue)) {
			m_appStarted = true;
			result.confirm("");
			return true;
		}
		try {
			result.confirm(callCommand(defaultValue));
		} catch (Exception e) {
			// Reflection wraps a method's own exception in InvocationTargetException, so the cause
			// is the one reported, under the command part, for example "App.Foo" for "App.Foo\f1".
			// Confirming "" still answers the waiting prompt.
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			m_eventListener.OnError(defaultValue.split("\f")[0] + ": " + cause);
			result.confirm("");
		}
		return true;
	}

	private String callCommand(String cmd) throws Exception {
		// The limit of -1 keeps trailing empty fields: "App.Set\fa\f" gives three parts, the last
		// argument empty. A first part without a dot makes substring throw, and onJsPrompt reports
		// that error.
		String[] parts = cmd.split("\f", -1);
		int dot = parts[0].indexOf('.');
		String target = parts[0].substring(0, dot);
		String name = parts[0].substring(dot + 1);
		boolean app = target.equals("App");
		Object obj = app ? m_viewFactory : toArgument(Object.class, target);
		Member member = app ? member(obj, name) : null;
		if (app && member == null && m_activity != null)
			member = member(obj = m_activity, name);
		if (member instanceof Field && parts.length == 2) {
			((Field) member).set(obj, toArgument(((Field) member).getType(), parts[1]));
			return "";
		}
		// Thrown when no overload fits: NoSuchMethodException when none has this name and argument
		// count, otherwise the last conversion error.
		Exception failure = new NoSuchMethodException(parts[0]);
		Method[] methods = obj.getClass().getMethods();
		// Overloads that take objects first: an id given where a String would also do names the object
		Arrays.sort(methods, Comparator.comparingInt(m -> Collections.frequency(Arrays.asList(m.getParameterTypes()), String.class)));
		for (Method method : methods) {
			Class<?>[] types = method.getParameterTypes();
			// Candidates match on name and argument count only, and types are tested by
			// converting: "abc" fails for an int parameter and the loop moves on, while any text
			// converts to a boolean.
			if (!method.getName().equals(name) || types.length != parts.length - 1)
				continue;
			Object[] args = new Object[types.length];
			try {
				for (int i = 0; i < types.length; i++)
					args[i] = toArgument(types[i], parts[i + 1]);
			} catch (RuntimeException e) {
				failure = e;
				continue;
			}
			// An exception from the invoked method itself is not caught here, so no other overload
			// is tried; it goes to onJsPrompt's handler.
			return toResult(method.invoke(obj, args));
		}
		throw failure;
	}

	// The public field, else a public method, of that name
	private static Member member(Object obj, String name) {
		// A field wins over a method of the same name; public inherited members are found as well.
		for (Member m : obj.getClass().getFields())
			if (m.getName().equals(name)) return m;
		for (Member m : obj.getClass().getMethods())
			if (m.getName().equals(name)) return m;
		return null;
	}

	private static Object toArgument(Class<?> type, String value) {
		if (type == String.class) return value;
		// Numbers are parsed as floating point and truncated toward zero: "2.9" gives 2 and "-1.5"
		// gives -1.
		if (type == int.class) return (int) Float.parseFloat(value);
		if (type == byte.class) return (byte) Float.parseFloat(value);
		if (type == long.class) return (long) Double.parseDouble(value);
		if (type == float.class) return Float.parseFloat(value);
		if (type == double.class) return Double.parseDouble(value);
		// True only for "true" in any letter case; "1" gives false.
		if (type == boolean.class) return Boolean.parseBoolean(value);
		if (type == ColorTheme.class) return value.length() == 0 ? theme : new ColorTheme(value);
		ListNode node = viewRegistry.get(value);
		if (type == ListNode.class) return node;
		if (node == null) {
			// Only "" and "null" stand for a null object; any other unknown id is an error.
			if (value.length() == 0 || value.equals("null")) return null;
			throw new IllegalArgumentException("No object " + value);
		}
		if (!type.isInstance(node.value)) throw new IllegalArgumentException(value + " is no " + type.getSimpleName());
		return node.value;
	}

	private String toResult(Object value) {
		if (value == null) return "";
		if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character)
			return String.valueOf(value);
		// For example, with lastId at 4 a returned object is stored as "_o5" and recorded in
		// m_ids; if it is an IBase, SetId tells it that id.
		String id = "_o" + (++lastId);
		viewRegistry.put(id, new ListNode(value, null));
		m_ids.add(id);
		if (value instanceof IBase)
			((IBase) value).SetId(id);
		return id;
	}
}
