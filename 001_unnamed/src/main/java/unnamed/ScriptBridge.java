/*
 * Lets script code running in a web view work the device: files and assets, intents, alarms,
 * speech, locks, dialogs, toasts, layouts and sized widgets, plus a long run of getters that each
 * build a helper object, most of them given this bridge. The bridge works in one of two modes.
 * With an IOIOScript activity, script is set and events go to script.fireEventDelayed. Without
 * one, script is null and the service, config and its web view are used instead. Shared state
 * includes the static instance, the pending text-to-speech request, the held wake and Wi-Fi locks,
 * and the last toast.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanrino.melravio.ScriptService;
import com.lanrino.ioioscript.AbsoluteLayoutIF;
import com.lanrino.ioioscript.ButtonIF;
import com.lanrino.ioioscript.CamView;
import com.lanrino.ioioscript.CheckBoxIF;
import com.lanrino.ioioscript.ChromeActivity;
import com.lanrino.ioioscript.CodeEditIF;
import com.lanrino.ioioscript.EditTextIF;
import com.lanrino.ioioscript.FrameLayoutIF;
import com.lanrino.ioioscript.GLViewIF;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ImageBtnIF;
import com.lanrino.ioioscript.ImageGridIF;
import com.lanrino.ioioscript.ImageViewIF;
import com.lanrino.ioioscript.LinearLayoutIF;
import com.lanrino.ioioscript.ListIF;
import com.lanrino.ioioscript.NewActivity;
import com.lanrino.ioioscript.PluginIF;
import com.lanrino.ioioscript.ScrollViewIF;
import com.lanrino.ioioscript.SeekBarIF;
import com.lanrino.ioioscript.SpinnerIF;
import com.lanrino.ioioscript.TabHostIF;
import com.lanrino.ioioscript.TextViewIF;
import com.lanrino.ioioscript.ToggleButtonIF;
import com.lanrino.ioioscript.TransActivity;
import com.lanrino.ioioscript.UserActivity;
import com.lanrino.ioioscript.VideoViewIF;
import com.lanrino.ioioscript.WebGLViewIF;
import com.lanrino.ioioscript.WebViewIF;
import com.turbomanage.httpclient.ParameterMap;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the engine's init and utterance listener for speak, and as the IEvent sink, so helper
 * objects and the speech engine route their callbacks into the script through fireEvent and
 * callFunction.
 */
public final class ScriptBridge implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener, IEvent {

	/**
	 * Each constructor call overwrites this, so it always refers to the most recently built bridge
	 * and stays null until the first one is built.
	 */
	public static ScriptBridge instance = null;
	private TextToSpeech tts;
	/**
	 * In service mode an event string is loaded as jsPrefix + eventData + jsSuffix, so "OnTick()"
	 * becomes javascript:_Run("OnTick()"); eventData is placed inside the double-quoted literal
	 * unchanged, so it must not carry its own unescaped double quote.
	 */
	public String jsPrefix = "javascript:_Run(\"";
	public String jsSuffix = "\")";
	public static String TAG = "Nxt";
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the bridge, so that
	 * thread must have one; delayed service events run there.
	 */
	private Handler handler = new Handler();
	public ScriptCallbacks callbacks;
	/**
	 * Used where script is null (web view, m_appStarted, shutdown), and also for debug output,
	 * settings and the plug-in manager.
	 */
	public AppConfig config = null;
	public WifiManager.WifiLock wifiLock;
	public PowerManager.WakeLock wakeLock;
	private Toast toast;
	/**
	 * Null when the bridge runs under a service; every method that dereferences it without a check
	 * therefore only works in activity mode.
	 */
	public IOIOScript script = null;
	private Service service = null;
	public Context context = null;
	/**
	 * Wall-clock time of the last shown toast, used by showToast to drop calls that arrive within
	 * 10 ms of each other.
	 */
	private long lastToastTime = 0;
	/**
	 * logScriptArgs returns early unless verbose or traceEnabled is set (or the caller asks for
	 * minimal output); verbose also sends the line to the Debug script handler.
	 */
	public boolean verbose = false;
	public boolean traceEnabled = false;

	/**
	 * Only package code can construct the bridge; svc and config are what fireServiceEvent and
	 * exitApp fall back on when script is null.
	 */
	ScriptBridge(Context context, IOIOScript script, Service svc,
			AppConfig config) {
		this.context = context;
		this.script = script;
		this.service = svc;
		this.config = config;
		instance = this;
	}

	/**
	 * Builds an explicit intent when both package and class are given, one limited to a package
	 * when only the package is given, and otherwise an implicit intent; every null argument is
	 * simply skipped.
	 */
	private static Intent buildIntent(String aPackage, String aClass,
			String action, String category, String data, String type,
			String extras) throws JSONException {
		Intent intent = new Intent();
		if (aPackage != null && aClass != null)
			intent.setComponent(new ComponentName(aPackage, aClass));
		else if (aPackage != null)
			intent.setPackage(aPackage);
		if (data != null)
			intent.setData(Uri.parse(data));
		if (type != null)
			intent.setType(type);
		if (action != null)
			intent.setAction(action);
		if (category != null)
			intent.addCategory(category);

		// extras is a JSON array such as [{"name":"n","type":"int","value":"5"}]; each entry must
		// have name, type and value or getString throws JSONException, and entries whose type is
		// not string, float, int, list or file are skipped without an error.
		if (extras != null) {
			JSONArray jsarr = new JSONArray(extras);
			for (int i = 0; i < jsarr.length(); i++) {
				JSONObject argObj = jsarr.getJSONObject(i);
				String name = argObj.getString("name");
				String extType = argObj.getString("type");
				String extVal = argObj.getString("value");
				Log.d(TAG, "Adding extra: " + name + " " + extType + " "
						+ extVal);
				if (extType.equals("string"))
					intent.putExtra(name, extVal);
				else if (extType.equals("float"))
					intent.putExtra(name, FileUtils.parseFloat(extVal));
				else if (extType.equals("int"))
					intent.putExtra(name, FileUtils.parseInt(extVal));
				else if (extType.equals("list"))
					intent.putExtra(name, extVal.split(","));
				else if (extType.equals("file"))
					intent.putExtra(name, Uri.parse("file://" + extVal));
			}
		}

		return intent;
	}

	/**
	 * Seconds are scaled and truncated to whole milliseconds, so 0.25 sleeps 250 ms and 0.0004
	 * sleeps 0; an interrupt or any other failure is only logged.
	 */
	public static void sleepSeconds(float seconds) {
		try {
			int millis = (int) (seconds * 1000.0f);
			Thread.sleep(millis);
		} catch (Exception e) {
			Log.e(TAG, "Wait failed!", e);
		}
	}

	public static void saveFile(String path, String filename, String coding,
			String content) {
		FileUtils.saveToDir(path, filename, coding, content, IOIOScript.mainDir);
	}

	public static boolean isBluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter.isEnabled();
	}

	/**
	 * Holds a speak request while the engine is still starting; onInit reads ttsText and
	 * ttsStream, and onUtteranceCompleted reads ttsCallback.
	 */
	private String ttsText = "";
	private String ttsCallback = null;
	private String ttsStream = "";

	/**
	 * Builds a _Call expression and sends it through fireEvent; thisArg and argList are inserted
	 * raw, so callFunction("OnData","btn1","1,2") produces _Call('OnData',btn1,[1,2]), and only
	 * funcName is quoted.
	 */
	private void callFunction(String funcName, String thisArg, String argList) {
		String jsCode = "_Call('" + funcName + "'," + thisArg + ",[" + argList
				+ "])";
		fireEvent(jsCode);
	}

	public static void writeTextFile(String path, String text) {
		FileUtils.writeFile(path, text, IOIOScript.mainDir);
	}

	public static void notifyService(String path) {
		ScriptService.broadcastMessage(path);
	}

	/**
	 * The name is matched case-insensitively against nine public directory kinds; any other name,
	 * such as "documents", returns an empty string rather than null.
	 */
	public static String getStorageDirectory(String dirType) {
		dirType = dirType.toLowerCase(Locale.ENGLISH);
		if (dirType.equals("dcim")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			return dir.toString();
		} else if (dirType.equals("music")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			return dir.toString();
		} else if (dirType.equals("alarms")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
			return dir.toString();
		} else if (dirType.equals("movies")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
			return dir.toString();
		} else if (dirType.equals("pictures")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			return dir.toString();
		} else if (dirType.equals("podcasts")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
			return dir.toString();
		} else if (dirType.equals("downloads")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			return dir.toString();
		} else if (dirType.equals("ringtones")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
			return dir.toString();
		} else if (dirType.equals("notifications")) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
			return dir.toString();
		} else
			return "";
	}

	public static String getEnvVariable(String varName) {
		return System.getenv(varName);
	}

	public static void deleteFile(String path) {
		FileUtils.deletePath(path, IOIOScript.mainDir);
	}

	/**
	 * Tries three environment variables in order and moves on whenever one is unset or empty; if
	 * none is set, the result is null (or an empty string when the last one is set but empty).
	 */
	public static String getSecondaryStorage() {
		String secondStg = System.getenv("EXTERNAL_STORAGE2");
		if (secondStg == null || secondStg.length() == 0)
			secondStg = System.getenv("SECONDARY_STORAGE");
		if (secondStg == null || secondStg.length() == 0)
			secondStg = System.getenv("EXTERNAL_SDCARD_STORAGE");
		return secondStg;
	}

	public static String getExternalStorage() {
		return System.getenv("EXTERNAL_STORAGE");
	}

	public static void deletePath(String path) {
		FileUtils.deletePath(path, IOIOScript.mainDir);
	}

	/**
	 * These getters each construct a new helper on every call, passing the context and usually
	 * this bridge; the type returned is whatever each body builds, whatever the getter is called.
	 */
	public Object getPlaceholder() {
		return new SmsSender(context, this);
	}

	public Object getDataObject(String options) {
		return new Downloader(context, this, options);
	}

	/**
	 * A type equal to the one special keyword (case ignored) gets the watch helper; any other
	 * value, including an empty string, builds a ServiceBridge using the activity's watch mode,
	 * which needs script to be non-null.
	 */
	public Object getDevice(String type) {
		if (type.compareToIgnoreCase("sony") == 0) {
			return new SonySmartWatch(context, this);
		} else {
			return new ServiceBridge(context, script, script.m_watchMode);
		}
	}

	public Object getDataAdapter(String type) {
		return new CryptoUtil(this, type);
	}

	public Object getListObject(String options) {
		return new SpeechInput(context, this, options);
	}

	public Object getBrowser(String events) {
		return new PhoneStateMonitor(context, this, events, "");
	}

	@Override
	public void OnDebug(String message) {
	}

	@Override
	public void OnError(String message) {
	}

	@Override
	public void OnEvent(String eventData) {
		fireEvent(eventData);
	}

	/**
	 * Maps the three-part event to callFunction, with the callback name as the function and the id
	 * as thisArg, so the id must already be a valid script expression.
	 */
	@Override
	public void OnEvent(String id, String callback, String args) {
		callFunction(callback, id, args);
	}

	/**
	 * A delayed event skips the activity/service split in fireEvent and goes straight to
	 * fireServiceEvent with the caller's delay flag.
	 */
	@Override
	public void OnEvent(String eventData, boolean delay) {
		fireServiceEvent(eventData, delay);
	}

	@Override
	public void OnEventFast(String eventData) {
	}

	/**
	 * index counts positions in m_joysticks, not keys: keyAt turns the position into a key before
	 * the lookup; an index at or past the size yields 0.
	 */
	public float getScriptFloat(int index, String key) {
		if (index < script.m_joysticks.size())
			return script.m_joysticks
					.get(script.m_joysticks.keyAt(index)).getControlValue(key);
		else
			return 0f;
	}

	public Object getCodeEditor(float width, float height, String options) {
		CodeEditIF editor = new CodeEditIF(context, options);
		IOIOScript.setSize(editor, width, height, "");
		return editor;

	}

	/**
	 * Width and height are always scaled as screen fractions here with no "px" option, and layout
	 * params are set only when both are above -1; otherwise the view keeps its default size.
	 */
	public Object getWebView(float width, float height, String options, int flags) {
		WebViewIF webView = new WebViewIF(context, options, flags);
		if (width > -1 && height > -1) {
			int w = (int) (width * IOIOScript.viewWidth);
			int h = (int) (height * IOIOScript.viewHeight);
			webView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		}
		return webView;
	}

	public Object getImageStream(int baudRate, int dataBits, int stopBits,
			int parity, String filter) throws IOException {
		return new UsbSerialComms(context, this, baudRate, dataBits, stopBits,
				parity, filter);
	}

	public Object getImageGrid(String items, float width,
			float height, int columns, int rows, int cache,
			String options) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		// Without "px" in options, sizes are fractions of the view size: with viewWidth 1080, a
		// width of 0.5 becomes 540 px, while -1 becomes -1080 and so fails the check below,
		// leaving the default.
		if (options.indexOf("px") == -1) {
			width = width * IOIOScript.viewWidth;
			height = height * IOIOScript.viewHeight;
		}
		// Defaults to full parent width and content height; each dimension is overridden only when
		// it is above -1, and the scaled numbers are also passed to the grid itself.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (width > -1)
			params.width = (int) width;
		if (height > -1)
			params.height = (int) height;
		ImageGridIF imgView = new ImageGridIF(context, items, width,
				height, columns, rows, cache, options);
		imgView.setLayoutParams(params);
		return imgView;
	}

	public Object getTextView(String text, float width,
			float height, String options) {
		TextViewIF textView = new TextViewIF(context, text, options);
		if (options.indexOf("px") == -1) {
			width = width * IOIOScript.viewWidth;
			height = height * IOIOScript.viewHeight;
		}
		if (width > -1)
			textView.setWidth((int) width);
		if (height > -1)
			textView.setHeight((int) height);
		return textView;
	}

	public Object getImageView(String image, float width,
			float height, String options, int dstWidth, int dstHeight)
			throws Exception {
		return new ImageViewIF(context, script, image, width, height,
				options, dstWidth, dstHeight);
	}

	public Object getFileLoader(String title, String items,
			String options, final ColorTheme theme) throws Exception {
		ScriptDialog dialog = new ScriptDialog(context, options);
		dialog.show(title, items, theme);
		return dialog;
	}

	/**
	 * The two flags are found as substrings of the lower-cased options, so "AlphaSort,FullPath"
	 * turns on both; the comma-joined list from FileUtils is wrapped in square brackets.
	 */
	public String listAssets(String path, String filter, int limit,
			String options) {
		boolean isAlpha = (options.toLowerCase(Locale.ENGLISH).indexOf(
				"alphasort") >= 0);
		boolean isFullPath = (options.toLowerCase(Locale.ENGLISH).indexOf(
				"fullpath") >= 0);
		String files = FileUtils.listAssetFiles(context.getAssets(), path,
				filter, ",", true, limit, IOIOScript.mainDir, isAlpha,
				isFullPath);
		return "[" + files + "]";
	}

	public void hideKeyboard() {
		Log.d(TAG, "Hiding keyboard");
		InputMethodManager imm = (InputMethodManager) script
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(script.getAppWindowToken(), 0);
	}

	public void setScreenBrightness(float value) {
		WindowManager.LayoutParams lp = script.getWindow().getAttributes();
		lp.screenBrightness = value;
		script.getWindow().setAttributes(lp);
	}

	/**
	 * With pid 0 nothing is killed, but the loop below still runs, looking for a process with pid
	 * 0; a null process list keeps running true, so polling goes on until the try limit.
	 */
	public void killProcess(int pid) {
		try {
			if (pid != 0) {
				Log.d(TAG, "Killing process: " + pid);
				android.os.Process.killProcess(pid);
			}
			ActivityManager manager = (ActivityManager) script
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Wait until the process no longer shows up as running, a second or so at most (one this app can't kill stays)
			boolean running = true;
			for (int tries = 0; running && tries < 1000; tries++) {
				Thread.sleep(1);
				List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
				if (procList != null) {
					running = false;
					for (int i = 0; i < procList.size(); i++)
						if (procList.get(i).pid == pid)
							running = true;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Failed to kill process");
		}
	}

	public void addLayout(ViewGroup groupView) {
		IOIOScript.addViewToGroup(script.m_layout, groupView, -1);
	}

	public void addNamedLayout(ViewGroup layout, String name) {
		IOIOScript.addViewToGroup(script.m_layout, layout, -1);
	}

	/**
	 * Every plain event goes through the non-delayed path of fireServiceEvent.
	 */
	public void fireEvent(String eventData) {
		fireServiceEvent(eventData, false);
	}

	/**
	 * Any earlier wait dialog is dismissed first so only one is showing; it starts indeterminate
	 * and non-cancelable, and setProgressValue later switches it to a 0–100 bar.
	 */
	public void showProgress(String message, float progress) {
		if (script.m_waitDialog != null)
			script.m_waitDialog.dismiss();
		script.m_waitDialog = new ProgressDialog(script);
		script.m_waitDialog.setIndeterminate(true);
		script.m_waitDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		script.m_waitDialog.setMessage(message);
		script.m_waitDialog.setCancelable(false);
		script.m_waitDialog.setOwnerActivity(script);
		script.m_waitDialog.show();
		script.m_waitDialog.setProgress((int) progress);
	}

	/**
	 * The first call only creates the engine and stores the request, because speech can start only
	 * after onInit reports success; later calls speak at once and flush whatever is still being
	 * spoken.
	 */
	public void speak(String text, float pitch, float rate, String callback,
			String stream) {
		if (tts == null) {
			Log.d(TAG, "Checking for Text-To-Speech engine...");
			Intent intent = new Intent();
			intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
			ttsText = text;
			ttsCallback = callback;
			ttsStream = stream;
			Log.d(TAG, "Creating Text-To-Speech engine");
			tts = new TextToSpeech(context, this);
			tts.setPitch(pitch);
			tts.setSpeechRate(rate);
			// The completion listener is attached on every call so that the "done" utterance id
			// set in the params reaches onUtteranceCompleted.
			tts.setOnUtteranceCompletedListener(this);
		} else {
			Log.d(TAG, "Doing Text-To-Speech...");
			ttsCallback = callback;
			tts.setPitch(pitch);
			tts.setSpeechRate(rate);
			tts.setOnUtteranceCompletedListener(this);
			HashMap<String, String> params = new HashMap<String, String>();
			// The stream number comes from FileUtils.parseInt with 1 as its second argument, and
			// is passed as a string because the engine params map only holds strings.
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(FileUtils.parseInt(stream, 1)));
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
		}
	}

	/**
	 * time is wall-clock milliseconds since the epoch, because both set and setRepeating use
	 * RTC_WAKEUP; interval only matters for repeating alarms.
	 */
	public void setAlarm(String type, int id, String callback, long time,
			long interval) {
		String alarmType = type.toLowerCase(Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		Log.d(TAG, "cal.getTimeInMillis => " + cal.getTimeInMillis());
		Intent launchIntent = new Intent();
		launchIntent.setClassName(context.getPackageName(), "com.lanrino.ioioscript.AlarmReceiver");
		launchIntent.putExtra(NewActivity.EXTRA_APP_ALARM, callback);
		launchIntent.putExtra(NewActivity.EXTRA_APP_ALARM_ID, id);

		// A server activity passes its app file and options so the receiver can relaunch it; with
		// no activity, the file path comes from the "_CurFile" preference instead.
		if (script != null) {
			if (script.m_isServer) {
				launchIntent.putExtra(NewActivity.EXTRA_APP_FILE, script.m_appPath);
				launchIntent.putExtra(NewActivity.EXTRA_APP_OPTIONS, script.m_options);
			}
		} else {
			String scriptPath = FileUtils.getPref(context, "_CurFile", "", "spremote");
			launchIntent.putExtra(NewActivity.EXTRA_APP_FILE, scriptPath);
		}

		Log.d(TAG, "Setting alarm for " + time + " ms UTC");
		// id is the request code, so a new alarm with the same id replaces the old one through
		// FLAG_UPDATE_CURRENT, and cancel with that id matches it, since intent extras are ignored
		// when pending intents are compared.
		PendingIntent pi = PendingIntent.getBroadcast(context, id,
				launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// The type is tested as a substring in this order, so any type containing "set" (for
		// example "reset") schedules a one-shot alarm; a type matching none of the three does
		// nothing.
		if (alarmType.indexOf("set") >= 0) {
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
		} else if (alarmType.indexOf("repeat") >= 0) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
		} else if (alarmType.indexOf("cancel") >= 0) {
			am.cancel(pi);
		}
	}

	public void putData(String key, String value) {
		script.m_properties.put(key, value);
	}

	/**
	 * Scripts pass the literal text "undefined" for a missing argument, which is turned into an
	 * empty message; any open loading dialog is dismissed before the new one is created.
	 */
	public void showPrompt(String message, String options, ColorTheme theme) {
		if (message.equals("undefined"))
			message = "";
		
		script.m_promptMessage = message;
		if (script.m_loadDlg != null)
			script.m_loadDlg.dismiss();
		script.m_loadDlg = LoadingDialog.create(script, "", message, false, null, 
				options, theme);
	}

	/**
	 * A relative file is joined to IOIOScript.mainDir, so "game.js" becomes mainDir + "game.js";
	 * the transparent option is refused with an exception unless the app is premium or unlocked.
	 */
	public void launchScreen(String file, String options, String intentData)
			throws Exception {
		String path = !file.startsWith("/") ? IOIOScript.mainDir + file : file;
		String opts = options.toLowerCase(Locale.ENGLISH);
		if (opts.contains("transparent") && !AppConfig.isPremium
				&& !AppConfig.premiumUnlocked)
			throw new Exception("Transparent Apps are a Premium feature!");

		Intent intent;
		// The activity class is picked in order: the Chromium build always uses ChromeActivity; a
		// non-premium app outside a server activity uses TransActivity or NewActivity; the rest
		// use TransActivity or UserActivity.
		if (IOIOScript.isChromium)
			intent = new Intent(context, ChromeActivity.class);
		else if (!AppConfig.isPremium && (script == null || !script.m_isServer)) {
			if (opts.contains("transparent"))
				intent = new Intent(context, TransActivity.class);
			else
				intent = new Intent(context, NewActivity.class);
		} else if (opts.contains("transparent"))
			intent = new Intent(context, TransActivity.class);
		else
			intent = new Intent(context, UserActivity.class);

		// Started from a service, so no activity task to join
		if (script == null)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(NewActivity.EXTRA_APP_FILE, path);
		intent.putExtra(NewActivity.EXTRA_APP_OPTIONS, opts);
		intent.putExtra(NewActivity.EXTRA_APP_INTENT, intentData);
		context.startActivity(intent);
	}

	public void runAction(String body, String title, String options, int hue) {
		script.postMethodCall(body, title, options, hue);
	}

	public void saveImage(String path, String imageId, String mimeType,
			String options) throws Exception {
		Bitmap bitmap = script.findImage(imageId).getBitmap();
		FileUtils.saveBitmap(script.getApplicationContext(), path, bitmap,
				mimeType, options);
	}

	public void sendBroadcast(String action, String category, String data,
			String type, String extras) throws JSONException {
		Intent intent = buildIntent(null, null, action, category, data, type,
				extras);
		context.sendBroadcast(intent);
	}

	/**
	 * Parameters and headers are "|"-separated name=value pairs, as in "a=1|b=2"; each pair is
	 * split on "=", so "k=x=y" sends only x, and a pair with no "=" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void httpRequest(String type, String baseUrl, String path,
			String params, String callback, String headers) throws Exception {
		AndroidHttpClient client = new AndroidHttpClient(baseUrl);
		ParameterMap paramMap = client.newParams();
		if (params != null && params.length() > 0) {
			String[] pairs = params.split("\\|");
			for (int i = 0; i < pairs.length; i++) {
				String[] pair = pairs[i].split("=");
				paramMap.add(pair[0], pair[1]);
			}
		}
		if (headers != null && headers.length() > 0) {
			String[] pairs = headers.split("\\|");
			for (int i = 0; i < pairs.length; i++) {
				String[] pair = pairs[i].split("=");
				client.addHeader(pair[0], pair[1]);
			}
		}
		client.setMaxRetries(3);
		ResponseCallback responseHandler = new ResponseCallback(this, callback);
		// The method name is case-insensitive; PUT sends the parameters as a form-encoded body,
		// and any name other than get, post, put, delete or head throws before any request is
		// made.
		String method = type.toLowerCase(Locale.ENGLISH);
		if (method.equals("get"))
			client.get(path, paramMap, responseHandler);
		else if (method.equals("post"))
			client.post(path, paramMap, responseHandler);
		else if (method.equals("put"))
			client.put(path, "application/x-www-form-urlencoded;charset=UTF-8",
					paramMap.urlEncodedBytes(), responseHandler);
		else if (method.equals("delete"))
			client.delete(path, paramMap, responseHandler);
		else {
			if (!method.equals("head"))
				throw new Exception("Unknown HTTP request type");
			client.head(path, paramMap, responseHandler);
		}
	}

	/**
	 * Options are matched as substrings ignoring case; "newtask" adds FLAG_ACTIVITY_NEW_TASK, and
	 * "result" starts the intent from the activity with request code 66 so the result comes back
	 * to it.
	 */
	public void sendIntent(String aPackage, String aClass, String action,
			String category, String data, String type, String extras,
			String options) throws JSONException {
		Intent intent = buildIntent(aPackage, aClass, action, category, data,
				type, extras);
		String opts;
		if (options != null)
			opts = options.toLowerCase(Locale.ENGLISH);
		else
			opts = "";
		if (opts.indexOf("newtask") >= 0)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (opts.indexOf("result") >= 0)
			script.startActivityForResult(intent, 66);
		else
			context.startActivity(intent);
	}

	/**
	 * A premium app copies the asset from under "user/"; otherwise a server activity writes the
	 * asset text to the app's folder on /sdcard and returns, and all other cases copy from the
	 * path as given.
	 */
	public void runScriptFile(String path, String asset, boolean showMsg)
			throws IOException {

		String srcPath = path;
		if (AppConfig.isPremium)
			srcPath = "user/" + srcPath;
		else if (script.m_isServer) {
			path = "/sdcard/" + IOIOScript.appName + "/" + script.m_appTitle + "/"
					+ path;
			FileUtils.writeFile(path, asset, showMsg, null, "");
			return;
		}
		FileUtils.copyAssets(context.getAssets(), srcPath, asset, showMsg,
				false, "");
	}

	/**
	 * With an activity, the event and delay flag go to fireEventDelayed; otherwise a delayed event
	 * is posted to this bridge's handler as a LoadUrlTask, and an immediate event is dropped until
	 * config.m_appStarted is true.
	 */
	public void fireServiceEvent(String eventData, boolean delay) {
		if (script != null)
			script.fireEventDelayed(eventData, delay);

		else {
			try {
				Log.d(TAG, "Firing service event: " + eventData);
				if (delay) {
					LoadUrlTask event = new LoadUrlTask(this, eventData);
					handler.post(event);
				} else if (config.m_appStarted)
					config.webView.loadUrl(jsPrefix + eventData + jsSuffix);
			} catch (Exception ex) {
				Log.e(TAG, "FireEvent failed!", ex);
			}
		}
	}

	public void setSmartwatchVisible(boolean visible) {
		if (script.m_ioioWindow != null)
			IOIOScript.setUIVisibility(script.m_ioioWindow, visible ? "show"
					: "hide");
	}

	public void logArray(String[] args, boolean fast) {
		logScriptArgs(args, fast, false, 0, false);
	}

	public void logArrayQuiet(String[] args, boolean fast, boolean quiet) {
		logScriptArgs(args, false, true, 0, false);
	}

	/**
	 * Formats a script call for the console: the first argument (the call text) is cut to 96
	 * characters, later ones to 32, and "undefined" is removed from each; in fast mode only
	 * args[0] is used.
	 */
	public void logScriptArgs(String[] args, boolean fast, boolean bbcode,
			int first, boolean minimal) {
		String text = "";
		if ((!traceEnabled && !verbose) && !minimal)
			return;

		if (!fast) {
			for (int i = first; i < args.length; i++) {
				// The comma test skips the first argument after the call text: args
				// {"foo(","a","b"} with first 0 give "foo( " + "a" + ", b", and without bbcode
				// this ends as "foo( a, b )".
				if (i > first + 1)
					text += ", ";
				String arg = args[i].replace("undefined", "");
				if (i == first) {
					arg = arg.replace("(", "( ");
					if (arg.length() > 96)
						arg = arg.substring(0, 96) + "...";
					text += arg;
				} else {
					if (arg.length() > 32)
						arg = arg.substring(0, 32) + "...";
					text += arg;
				}
			}
			if (!bbcode)
				text += " )";
		} else
			text = args[0];

		if (verbose || minimal)
			config.runScript("Debug", text, false);

		// The console is updated on the activity's handler thread, and only when the activity has
		// its console window.
		if (script != null && script.m_ioioWindow != null) {
			ConsoleLogUpdater updater = new ConsoleLogUpdater(this, fast, text);
			script.m_handler.post(updater);
		}
	}

	public boolean showKeyboard(View textBox) {
		InputMethodManager imm = (InputMethodManager) script
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(textBox, 0);
		return true;
	}

	public Object getSeekBar(float width, float height, String options) {
		SeekBarIF seekBar = new SeekBarIF(context, options);
		IOIOScript.setSize(seekBar, width, height, "");
		return seekBar;
	}

	public Object getCallback(int port, String options) {
		return new ScriptWebServer(this, port, options);
	}

	public Object getEditText(String text, float width, float height,
			String options) {
		EditTextIF editText = new EditTextIF(context, options);
		editText.setPlainText(text);
		IOIOScript.setSize(editText, width, height, "");
		return editText;
	}

	public Object getResourceLoader(String message, String options,
			final ColorTheme theme) throws Exception {
		YesNoDialog dialog = new YesNoDialog(context);
		dialog.show(message, options, theme);
		return dialog;
	}

	public String getClipboardText() {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = clipboard.getText();
		return text == null ? "" : text.toString();
	}

	public String getStringProperty(int index) {
		if (index < script.m_joysticks.size())
			return script.m_joysticks
					.get(script.m_joysticks.keyAt(index)).getName();
		else
			return "";
	}

	public void attachLayout(ViewGroup layout) {
		IOIOScript.addLayoutChild(script.m_layout, layout, true);
	}

	/**
	 * View.post runs the task on the web view's UI thread, so JavaScript can be evaluated even
	 * when this is called from another thread.
	 */
	public void executeStatement(String statement) {
		Log.d(TAG, "Executing statement...");
		Runnable event = new EvaluateJsTask(this, statement);
		this.script.m_webView.post(event);
	}

	/**
	 * Only "landscape" or "portrait" (case ignored) lock the screen; anything else sets it back to
	 * unspecified. The event name gets "()" appended and is fired with a delay.
	 */
	public void setOrientation2(String orientation, String event) {
		int value = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (orientation.compareToIgnoreCase("landscape") == 0)
			value = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		else if (orientation.compareToIgnoreCase("portrait") == 0)
			value = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		script.setRequestedOrientation(value);
		if (event != null)
			script.fireEventDelayed(event + "()", true);
	}

	public void saveFileTo(String atPath, String text, String filename) {
		if (!atPath.startsWith("/"))
			atPath = IOIOScript.mainDir + atPath;
		File path = new File(atPath);
		FileUtils.saveFile(script, path, text, filename);
	}

	public void sendEmail(String email, String subject, String text,
			String file) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		if (file != null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
					+ file));
		}
		try {
			script.startActivity(Intent.createChooser(emailIntent,
					"Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(script, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Launches a screen for mainDir itself (the empty file name is relative) with the default
	 * target as intent data, then runs ExtractAssetsTask on a new thread; the result is always
	 * true.
	 */
	public boolean startBackgroundTask(boolean value) throws Exception {
		launchScreen("", "", AppConfig.defaultTarget);
		Runnable loadData = new ExtractAssetsTask(this, value);
		(new Thread(loadData)).start();
		return true;
	}

	public Object getScrollView(float width, float height, String options) {
		ScrollViewIF scrollView = new ScrollViewIF(context, options);
		if (width > -1 && height > -1) {
			int w = (int) (width * IOIOScript.viewWidth);
			int h = (int) (height * IOIOScript.viewHeight);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		}
		return scrollView;
	}

	public Object getButton(String text, float width, float height,
			String options) {
		ButtonIF button = new ButtonIF(context, text, options);
		// The same "px" rule as the other widgets applies: a width of 0.25 with viewWidth 800
		// gives 200 px, and -1 leaves the size unset.
		if (options.indexOf("px") == -1) {
			width = width * IOIOScript.viewWidth;
			height = height * IOIOScript.viewHeight;
		}
		if (width > -1)
			button.setWidth((int) width);
		if (height > -1)
			button.setHeight((int) height);
		return button;
	}

	public Object getListView(String title, String options,
			final ColorTheme theme) throws Exception {
		return new StyledDialog(context, this, title, options, theme);
	}

	public String getData(String dataName) {
		String value = (String) script.m_properties.get(dataName);
		Log.d(TAG, "GetData: " + dataName + "->" + value);
		return value;
	}

	/**
	 * Does nothing if no wait dialog exists; otherwise it switches to a determinate bar with a
	 * range of 0–100, so progress is a percentage truncated to an int.
	 */
	public void setProgressValue(float progress) {
		if (script.m_waitDialog != null) {
			script.m_waitDialog.setIndeterminate(false);
			script.m_waitDialog.setMax(100);
			script.m_waitDialog.setProgress((int) progress);
		}
	}

	public void attachLayoutAnimated(ViewGroup layout) {
		script.removeViewSafe(script.m_layout, layout, true);
	}

	/**
	 * Items are comma-separated "label:action" specs, so "Open:doOpen,Save" yields items [Open,
	 * Save] and actions [doOpen, ""]; both lists are cleared first, so their indices stay aligned.
	 */
	public void setItemLists(String items, String lists) {
		script.m_menuName = items;
		script.m_menuLists = lists;
		script.m_menuItems.clear();
		script.m_menuActions.clear();
		String[] itemList = items.split(",");
		for (int i = 0; i < itemList.length; i++) {
			String[] specList = itemList[i].split(":");
			script.m_menuItems.add(specList[0].trim());
			if (specList.length > 1)
				script.m_menuActions.add(specList[1].trim());
			else
				script.m_menuActions.add("");
		}
	}

	public void sendFileChooser(String path, String title, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.parse("file://" + path);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setType("multipart/*");
		context.startActivity(Intent.createChooser(intent, message));
	}

	/**
	 * An activity just finishes; in service mode the config is shut down before the service stops.
	 * With kill set, the process is then ended whatever the mode.
	 */
	public void exitApp(boolean kill) {
		if (script != null)
			script.finish();
		else {
			config.shutdown();
			service.stopSelf();
		}
		if (kill) {
			Log.d(TAG, "Killing process");
			System.runFinalization();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Returns IOIOScript.screenWidth; the sibling getters getBaseWidth, getBaseHeight and
	 * getBaseScale return screenHeight, viewWidth and viewHeight.
	 */
	public int getScriptMode() {
		return IOIOScript.screenWidth;
	}

	/**
	 * Options are lower-cased first so "PX" counts. Unlike the button-style widgets, the -1 test
	 * here comes before scaling, and size is set only when both dimensions are given.
	 */
	public Object getCamView(float width, float height, String options) {
		options = options.toLowerCase(Locale.ENGLISH);
		CamView camera = new CamView(context, script, script, options);
		if (width > -1 && height > -1) {
			if (options.indexOf("px") == -1) {
				width = width * IOIOScript.viewWidth;
				height = height * IOIOScript.viewHeight;
			}
			camera.setLayoutParams(new LinearLayout.LayoutParams((int) width,
					(int) height));
		}
		return camera;
	}

	public Object getSpinner(String items, float boxWidth,
			float boxHeight, String options) {
		SpinnerIF spinBox = new SpinnerIF(context, items, options);
		IOIOScript.setSize(spinBox, boxWidth, boxHeight, "");
		return spinBox;
	}

	public Object getListViewLauncher(String items, String title,
			String options) {
		return new ListViewLauncher(context, items, title, options);
	}

	public Object getNetworkSocket(String packageName, String className,
			String params, String callback) {
		return new ServiceClient(context, this, packageName, className, params, callback);
	}

	public void setClipboardText(String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	public void startServiceByName(String packageName, String className) {
		script.m_intent = new Intent();
		script.m_intent.setClassName(packageName, className);
		script.startService(script.m_intent);
	}

	public void setRunInBackground(boolean value) {
		script.m_backEnabled = value;
	}

	public int getBaseWidth() {
		return IOIOScript.screenHeight;
	}

	public void dialNumber(String dialString) {
		Intent intent = new Intent("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + dialString));
		script.startActivity(intent);
	}

	public void setConfig(String name, String value) {
		config.putValue(name, value);
	}

	public void setPref(String name, String value) {
		FileUtils.setPref(context, name, value, IOIOScript.prefsFile);
	}

	public Object getVideoView(float width, float height, String options) {
		options = options.toLowerCase(Locale.ENGLISH);
		VideoViewIF videoView = new VideoViewIF(context, script, options);
		if (width > -1 && height > -1) {
			if (options.indexOf("px") == -1) {
				width = width * IOIOScript.viewWidth;
				height = height * IOIOScript.viewHeight;
			}
			videoView.setLayoutParams(new LinearLayout.LayoutParams(
					(int) width, (int) height));
		}
		return videoView;
	}

	public Object getCheckBox(String text, float boxWidth, float boxHeight,
			String options) {
		CheckBoxIF checkBox = new CheckBoxIF(context, options);
		checkBox.setText(text);
		if (options.indexOf("px") == -1) {
			boxWidth = boxWidth * IOIOScript.viewWidth;
			boxHeight = boxHeight * IOIOScript.viewHeight;
		}
		if (boxWidth > -1)
			checkBox.setWidth((int) boxWidth);
		if (boxHeight > -1)
			checkBox.setHeight((int) boxHeight);
		return checkBox;
	}

	public int getBaseHeight() {
		return IOIOScript.viewWidth;
	}

	/**
	 * Any lock held before is released first, so at most one is held. "none" or "false" therefore
	 * just turns the lock off, while an unrecognised mode falls through to a full wake lock.
	 */
	public void acquireWakeLock(String mode) {
		mode = mode.toLowerCase(Locale.ENGLISH);
		if (wakeLock != null)
			wakeLock.release();
		wakeLock = null;
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// Substring tests are ordered, so "full" or "true" win over "partial", and "partial" wins
		// over "none".
		if (mode.indexOf("full") >= 0 || mode.indexOf("true") >= 0)
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					"NoScrnLock");
		else if (mode.indexOf("partial") >= 0)
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"NoScrnLock");
		else if (mode.indexOf("none") >= 0
				|| mode.indexOf("false") >= 0)
			return;
		else
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "NoScrnLock");
		wakeLock.acquire();
		Log.d(TAG, "Aquired wakelock");
	}

	public String readAssetText(String source, String encoding)
			throws IOException {
		return FileUtils.readAsset(context.getAssets(), source, encoding,
				IOIOScript.mainDir);
	}

	public Object getToggleButton(String text,
			float width, float height, String options) {
		ToggleButtonIF toggle = new ToggleButtonIF(context, text,
				options);
		if (options.indexOf("px") == -1) {
			width = width * IOIOScript.viewWidth;
			height = height * IOIOScript.viewHeight;
		}
		if (width > -1)
			toggle.setWidth((int) width);
		if (height > -1)
			toggle.setHeight((int) height);
		return toggle;
	}

	public Object getGLView(float width, float height, String options) {
		options = options.toLowerCase(Locale.ENGLISH);
		GLViewIF glView = new GLViewIF(context, script, options);
		if (width > -1 && height > -1) {
			if (options.indexOf("px") == -1) {
				width = width * IOIOScript.viewWidth;
				height = height * IOIOScript.viewHeight;
			}
			glView.setLayoutParams(new LinearLayout.LayoutParams((int) width,
					(int) height));
		}
		return glView;
	}

	public void openUri(String message) {
		Uri uri = Uri.parse(message);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		script.startActivity(intent);
	}

	public Object getImageButton(String image, float width,
			float height, String options) {
		ImageBtnIF imgBtn = new ImageBtnIF(context, image, options);
		if (width > -1 && height > -1) {
			int w = (int) (width * IOIOScript.viewWidth);
			int h = (int) (height * IOIOScript.viewHeight);
			imgBtn.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		}
		return imgBtn;
	}

	public Object getWebGLView(float width, float height, String options) {
		options = options.toLowerCase(Locale.ENGLISH);
		WebGLViewIF webglView = new WebGLViewIF(script, script, options);
		if (width > -1 && height > -1) {
			if (options.indexOf("px") == -1) {
				width = width * IOIOScript.viewWidth;
				height = height * IOIOScript.viewHeight;
			}
			webglView.setLayoutParams(new LinearLayout.LayoutParams(
					(int) width, (int) height));
		}
		return webglView;
	}

	public int getBaseScale() {
		return IOIOScript.viewHeight;
	}

	/**
	 * Converts the content view's top edge in pixels into a fraction of viewHeight, so a top of 75
	 * with viewHeight 1500 returns 0.05.
	 */
	public float getContentTop() {
		float top = script.getWindow()
				.findViewById(android.R.id.content).getTop();
		return top / IOIOScript.viewHeight;
	}

	public Object getSelectList(String names, float width, float height,
			String options) {
		ListIF list = new ListIF(context, names, options);
		if (options.indexOf("px") == -1) {
			width = width * IOIOScript.viewWidth;
			height = height * IOIOScript.viewHeight;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (width > -1)
			params.width = (int) width;
		if (height > -1)
			params.height = (int) height;

		list.setLayoutParams(params);
		return list;
	}

	/**
	 * Calls arriving within 10 ms of the last shown toast are ignored. Any length containing
	 * "short" gives a short toast and anything else a long one. With an activity present, it is
	 * placed at the top, a quarter of the screen down, unless the length contains "bottom".
	 */
	public void showToast(String text, String length) {
		length = length.toLowerCase(Locale.ENGLISH);
		if (System.currentTimeMillis() - lastToastTime > 10) {
			lastToastTime = System.currentTimeMillis();
			if (toast != null)
				toast.cancel();
			int duration = (length.indexOf("short") >= 0) ? Toast.LENGTH_SHORT
					: Toast.LENGTH_LONG;
			toast = Toast.makeText(context, text, duration);
			if (script != null && length.indexOf("bottom") == -1)
				toast.setGravity(Gravity.TOP, 0, IOIOScript.screenHeight / 4);
			toast.show();
		}
	}

	/**
	 * An unrecognised type returns null; with "smartwatch" in the options, the result is stored as
	 * script.container, even when it is null.
	 */
	public Object getLayout(String type, String options) {
		ViewGroup layout = null;
		options = options.toLowerCase(Locale.ENGLISH);
		if (type.compareToIgnoreCase("absolute") == 0)
			layout = new AbsoluteLayoutIF(context, options);
		else if (type.compareToIgnoreCase("frame") == 0)
			layout = new FrameLayoutIF(context, options);
		else if (type.compareToIgnoreCase("linear") == 0) {
			layout = new LinearLayoutIF(context, options);
			if (options.indexOf("horizontal") >= 0)
				((LinearLayout) layout)
						.setOrientation(LinearLayout.HORIZONTAL);
			else
				((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
		}
		if (options.indexOf("smartwatch") >= 0)
			script.container = layout;

		return layout;
	}

	/**
	 * Reports the display rotation, so 90 or 270 degrees from the device's natural orientation
	 * count as landscape; getConfigOrientation below reads the resource configuration instead.
	 */
	public String getOrientationName() {
		int o = script.getWindowManager().getDefaultDisplay().getOrientation();
		return (o == Surface.ROTATION_90 || o == Surface.ROTATION_270) ? "Landscape" : "Portrait";
	}

	public void scheduleUpdate(String title) {
		Runnable post = new SetTitleTask(this, title);
		script.m_handler.post(post);
	}

	public Object getTabHost(String names, String options) {
		TabHostIF tabHost = new TabHostIF(context, options);
		String[] nameList = names.split(",");
		for (int i = 0; i < nameList.length; i++)
			tabHost.addNamedTab(nameList[i]);
		return tabHost;
	}

	public String getConfigOrientation() {
		int o = script.getResources().getConfiguration().orientation;
		return (o == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape"
				: "Portrait";
	}

	/**
	 * The comma list is in milliseconds, alternating wait and vibrate, with the first value as the
	 * delay before starting: "0,200,100,200" buzzes twice. A repeat index of -1 plays it once, and
	 * a non-numeric entry throws NumberFormatException.
	 */
	public void vibrate2(String pattern) {
		String[] patternStrings = pattern.split(",");
		long[] patternLongs = new long[patternStrings.length];
		for (int i = 0; i < patternStrings.length; i++)
			patternLongs[i] = Long.parseLong(patternStrings[i]);
		Vibrator vb = (Vibrator) context
				.getSystemService(Service.VIBRATOR_SERVICE);
		vb.vibrate(patternLongs, -1);
	}

	/**
	 * Releases any held lock before taking a new full-mode lock, so repeated calls never stack
	 * locks.
	 */
	public void acquireWifiLock() {
		if (wifiLock != null)
			wifiLock.release();
		wifiLock = null;
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");
		wifiLock.acquire();
		Log.d(TAG, "Aquired wifi lock");
	}

	public Object getPlugin(String className, String name)
			throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		return new PluginIF(context, this, className, AppConfig.isPremium, name);
	}

	// The activity's plug-in manager, made on first use; activity results no other handler takes go to it
	public Object getPluginManager() {
		if (config.m_resultHandler == null)
			config.m_resultHandler = new PluginManager(script, config.webView, script);
		return config.m_resultHandler;
	}

	public boolean isScreenOn2() {
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	public Object getSensorReader(String user, String password) {
		return new MailClient(context, this, user, password);
	}

	public void sleepScreen() {
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		powerManager.goToSleep(SystemClock.uptimeMillis());
	}

	public Object getMediaPlayer(String type, String rate) {
		return new SensorReader(context, this, type, rate);
	}

	/**
	 * Closes an activity this one started with request code 42; one started through sendIntent's
	 * "result" option uses code 66.
	 */
	public void closeResultActivity() {
		script.finishActivity(42);
	}

	public Object getHttpServer(String providers, String extra) {
		return new LocationTracker(context, this, providers, extra);
	}

	/**
	 * Context.getDir creates the private directory if it does not exist yet and returns its
	 * absolute path.
	 */
	public String getAppDir(String name) {
		File path = context.getDir(name, Context.MODE_PRIVATE);
		return path.getAbsolutePath();
	}

	/**
	 * Sends Back to the first script instance, gives it 0.1 s, then kills the process whose id is
	 * stored under "PID" and stops the script service if "_PID_Svc" is recorded.
	 */
	public void handleBack() {
		IOIOScript.firstInstance.runScript("Action", "Back");
		ScriptBridge.sleepSeconds(0.1f);
		String pid = (String) script.m_properties.get("PID");
		if (pid != null) {
			Log.d(TAG, "Killing child process " + pid);
			android.os.Process.killProcess(FileUtils.parseInt(pid));
		}
		String svcPid = (String) script.m_properties.get("_PID_Svc");
		if (svcPid != null) {
			Log.d(TAG, "Stopping child service " + svcPid);
			Intent launchIntent = new Intent();
			launchIntent.setClassName("com.lanrino.androidscriptfree",
					"com.lanrino.melravio.ScriptService");
			context.stopService(launchIntent);
		}
	}

	/**
	 * A name containing "/" is taken as a path; a bare name is resolved in the app's database
	 * directory. The matching "-journal" file, SQLite's rollback journal, is deleted in both
	 * cases.
	 */
	public void deleteDatabase(String name) {
		if (name.indexOf("/") >= 0) {
			FileUtils.deletePath(name, IOIOScript.mainDir);
			FileUtils.deletePath(name + "-journal", IOIOScript.mainDir);
		} else {
			File dbFile = script.m_appContext.getDatabasePath(name);
			FileUtils.deletePath(dbFile.getAbsolutePath(), IOIOScript.mainDir);
			FileUtils.deletePath(dbFile.getAbsolutePath() + "-journal",
					IOIOScript.mainDir);
		}
	}

	/**
	 * The stored request is spoken only after a successful init, whatever the language check
	 * finds; on failure it is just logged and the stored text is never spoken.
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			Locale loc = Locale.getDefault();
			switch (tts.isLanguageAvailable(loc)) {
			case TextToSpeech.LANG_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
				Log.d(TAG, "SUPPORTED");
				tts.setLanguage(loc);
				break;
			// When language data is missing, the system install screen is started from this
			// context; speech below is still attempted with the engine's current language.
			case TextToSpeech.LANG_MISSING_DATA:
				Log.d(TAG, "MISSING TTS DATA");
				Log.d(TAG, "Asking user for TTS data.");
				Intent intent = new Intent();
				intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
				context.startActivity(intent);
				break;
			case TextToSpeech.LANG_NOT_SUPPORTED:
				Log.d(TAG, "TTS LANGUAGE NOT SUPPORTED");
				break;
			default:
				break;
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(FileUtils.parseInt(ttsStream, 1)));
			// Add a hook, so we can notify when the utterance is over.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
			Log.d(TAG, "Doing Text-To-Speech...");
			tts.speak(ttsText, TextToSpeech.QUEUE_FLUSH, params);
		} else
			Log.d(TAG, "Error initializing Text-To-Speech engine");
	}

	/**
	 * The "done" id from the speak params ends up here; the stored callback name gets "()"
	 * appended and is fired as an event.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		Log.d(TAG, "TTS: " + utteranceId);
		if (ttsCallback != null)
			fireEvent(ttsCallback + "()");
	}

	public void stopBackgroundService() {
		script.stopService(script.m_intent);
	}

	/**
	 * True only for an existing asset that FileUtils.isFile accepts; isAssetDir below is its
	 * complement for assets that exist, and both return false when the asset is missing.
	 */
	public boolean isAssetFile(String source) {
		if (FileUtils.assetExists(context.getAssets(), source, IOIOScript.mainDir)) {
			if (FileUtils.isFile(source, IOIOScript.mainDir))
				return true;
			else
				return false;
		} else
			return false;
	}

	public boolean isAssetDir(String source) {
		if (FileUtils.assetExists(context.getAssets(), source, IOIOScript.mainDir)) {
			if (FileUtils.isFile(source, IOIOScript.mainDir))
				return false;
			else
				return true;
		} else
			return false;
	}

	/**
	 * Returns null, with only a log entry, when reading fails.
	 */
	public String readAssetFile(String assetName) {
		String text = null;
		try {
			text = FileUtils.readAsset(context.getAssets(), assetName, null,
					IOIOScript.mainDir);
		} catch (Exception e) {
			Log.e(TAG, "Could not read file " + e.getMessage());
		}
		return text;
	}

	/**
	 * Asks for the path of a placeholder database and strips "/x", so ".../databases/x" becomes
	 * ".../databases".
	 */
	public String getDatabaseDirectory() {
		return context.getDatabasePath("x").getAbsolutePath()
				.replace("/x", "");
	}

	public Object getFileBrowser(String shell) throws IOException {
		return new ShellProcess(context, this, shell);
	}

	public void dismissDialog() {
		if (script.m_loadDlg != null)
			script.m_loadDlg.dismiss();
	}

	public Object getSwitch(String options) {
		return new SynthClient(context, this, options);
	}

	public void dismissProgress() {
		if (script.m_waitDialog != null)
			script.m_waitDialog.dismiss();
	}

	public Object getTimer() {
		return new ScriptMediaPlayer(context, this);
	}

	/**
	 * The SDK level is parsed from Build.VERSION.SDK; below Eclair the result is null, and a null
	 * filter is passed on as an empty string.
	 */
	public Object getCompatObject(String filter) {
		if (filter == null)
			filter = "";
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
			return new DeviceSelector(context, filter);
		else
			return null;

	}

	public Object getSettings() {
		return new AudioRecorder(context, this);
	}

	public Object getMapView(String transport) {
		return new NetClient(context, this, transport);
	}

	public Object getLegacyObject() {
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
			return new BluetoothNxtController(context, this);
		else
			return null;
	}

	public Object getTableView(String device) {
		return new BluetoothBridge(context, this, device);
	}

	public Object getNotification() {
		return new MediaStoreBridge(context, this);
	}

	public Object getMessageBox(String style) {
		return new ZipTool(this);
	}

	public Object getServiceStub() {
		return new PlayStoreBilling(context, this);
	}

	public Object getMediaProxy(String key) {
		return new ScriptNotification(context, this, script, key);
	}

	public Object getBinaryFile(String file, String mode) throws IOException {
		return new BinaryFile(context, file, mode);
	}
	
}
