/*
 * Bridges a watch accessory host and scripts: host callbacks for touch, swipe, keys and lifecycle
 * become numbered events, which go to an in-process MessageSink while listenerActive is set and
 * otherwise to Messenger clients registered through handleMessage. Client commands arriving
 * through handleMessage drive the display, vibrator, screen state and sensors, and registering a
 * client clears listenerActive, so later events go to clients. Sensor and compass-calibration
 * fields are package-private state that the listener classes read and write, and the calibration
 * bounds persist through FileUtils preferences. onStart registers the broadcast receiver and
 * starts a script, and onStop unregisters it, so the two calls must alternate.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.NewActivity;
import com.lanrino.ioioscript.ScriptEng;

import java.util.ArrayList;
import java.util.Timer;

public final class SmartWatchService extends ExtensionBase {
	static String logTag = "Nxt";
	/**
	 * RGB_565 uses two bytes per pixel for the bitmaps that showMessage renders.
	 */
	static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	static int animationX = 46;
	static int animationY = 46;
	static int messageDelay = 500;
	/**
	 * Static and overwritten by each constructor call, so it also picks the dimensions, layouts
	 * and activity option used by the static helpers.
	 */
	public static boolean isSmartWatch2 = false;
	/**
	 * Static app name that prefixes the broadcast actions: _SWS for outgoing broadcasts, _SWA for
	 * the receiver.
	 */
	private static String appName = "";

	// Listener constants
	public static final int ON_TOUCH = 23;
	public static final int ON_DPAD = 20;
	public static final int ON_MENU = 27;
	public static final int ON_BACK = 26;
	public static final int ON_ACT_START = 24;
	public static final int ON_ACT_PAUSE = 22;
	public static final int ON_ACT_RESUME = 21;
	public static final int ON_ACT_STOP = 25;
	/**
	 * ON_SENSOR carries in p1 a script call such as name({x:..,y:..,z:..}) built by the sensor
	 * listeners.
	 */
	public static final int ON_SENSOR = 28;
	/**
	 * ON_NOTIFY carries the quoted argument list that CommandReceiver builds from companion
	 * broadcasts.
	 */
	public static final int ON_NOTIFY = 32;

	private PowerManager.WakeLock wakeLock;
    private SensorSmoother accFilter;
    /**
     * Package-private because MagnetometerListener reads its smoothed output and windowFilled
     * flag; replaced on each orientation start.
     */
    SensorSmoother magFilter;

    public MessageSink listener;
    /**
     * Name of the script function that sensor readings are wrapped in; set by the startsensor
     * command, and readings are not sent while it is null.
     */
    public String callbackName;
    public int height;
    /**
     * Minimum milliseconds between sensor callbacks, compared against lastSendTime.
     */
    public float throttleMs = 0;

    private String prefsName = "spr_sw_compass";
    /**
     * Holds the replyTo Messengers of registered clients; sendToClients drops any that throw
     * RemoteException.
     */
    private ArrayList clients = new ArrayList();

    /**
     * True routes events to listener, false to clients; set on each onStart and cleared when a
     * client registers.
     */
    boolean listenerActive = true;
	private boolean pendingReset = false;
    private IconAnimator iconAnimator = null;
    /**
     * Volatile because DelayedCheckTask reads ready and clientName on a Timer thread while the
     * receiver and message handling write them.
     */
    volatile boolean ready = false;
    volatile String clientName = "";
    /**
     * Stamped on each companion broadcast; checkApp skips probing for 3000 ms afterwards.
     */
    long lastBroadcastTime = 0;
    private long lastCheckTime = 0;

    /**
     * Bound to the thread that constructs the service; sendDelayed posts client messages through
     * it.
     */
    private Handler handler = new Handler();
    /**
     * "ori" or "acc" once startSensor has matched a type; AccelerometerListener checks it on every
     * event.
     */
    String sensorMode;
    private SensorHandle accSensor = null;
	private SensorHandle sensorTwo = null;
	private SensorHandle sensorThree = null;
	/**
	 * Last accelerometer reading with Y negated, and clamped in orientation mode; written by
	 * AccelerometerListener, used as gravity by MagnetometerListener, and null until the first
	 * event.
	 */
	float[] accValues;
	public int width;
	ScriptEng scriptEngine;
    
    private Bundle[] menuItems = new Bundle[3];
    
    /**
     * Publishes itself in the static instance before checking handler, so instance is set even
     * when the constructor throws. Width and height are read only after isSmartWatch2 is
     * determined, because the dimension helpers depend on it.
     */
    public SmartWatchService(String packageName, Context ctxt, Handler handler) {
		super(ctxt, packageName);
		instance = this;
		uiHandler = handler;
		context = ctxt;
		hostPackage = packageName;
		Log.d(logTag, "Creating SmartWatch service");
		if (handler == null)
			throw new IllegalArgumentException("handler == null");
		isSmartWatch2 = SmartWatchDetector.isSmartWatch2(ctxt, packageName);
		if (isSmartWatch2)
			Log.d(logTag, "SmartWatch 2 detected!");
		width = getControlWidth(ctxt);
		height = getControlHeight(ctxt);
		Log.d(logTag, "hostAppPackageName = " + hostPackage);
		appName = FileUtils.getAppName(ctxt);
		Log.d(logTag, "App name = " + appName);
	}
    
    public static SmartWatchService instance;
	public Handler uiHandler;
	public Context context;
	private String hostPackage;
	    
  //*************************************************************************************************
  // General functions used internally
	public static int getControlWidth(Context ctxt) {
		if (isSmartWatch2)
			return ctxt.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
		else
			return ctxt.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_width);
	}

	public static int getControlHeight(Context ctxt) {
		if (isSmartWatch2)
			return ctxt.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
		else
			return ctxt.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_height);		
	}
		
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the given context need not be an activity; the
	 * option string tells NewActivity which watch model runs the script.
	 */
	public static void launchNewActivity(Context ctxt, String scriptPath) {
		Log.d(SmartWatchService.logTag, "Starting SmartWatch activity...");
		Intent intent = new Intent(ctxt, NewActivity.class);
		intent.setAction("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(NewActivity.EXTRA_APP_FILE, scriptPath);
		intent.putExtra(NewActivity.EXTRA_APP_OPTIONS, isSmartWatch2 ? "SmartWatch2" : "SmartWatch");
		ctxt.startActivity(intent);
	}
	
	/**
	 * Sends an app-specific _SWS broadcast with the given type and first parameter; Param2 and
	 * Param3 are sent as 0.
	 */
	private void broadcast(String type, String what, int p2, int p3) {
		Log.d(logTag, "Broadcasting msg: " + type);
		Intent intent = new Intent(appName + "_SWS");
		intent.putExtra("Type", type);
		intent.putExtra("Param1", what);
		intent.putExtra("Param2", 0);
		intent.putExtra("Param3", 0);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Probes for the companion app: returns at once when a broadcast arrived or a check ran within
	 * the last 3000 ms, otherwise broadcasts Hello and lets a DelayedCheckTask decide 300 ms later
	 * whether to start the app or show msg. A check at t=0 blocks the next one until t=3000.
	 */
	private void checkApp(String name, boolean forceCheck, String msg) {
		if (System.currentTimeMillis() - lastBroadcastTime < 3000) {
			return;	
		}
		if (System.currentTimeMillis() - lastCheckTime < 3000) {
			return;	
		}
		lastCheckTime = System.currentTimeMillis();
		Log.d(logTag, "Checking for app: " + name);
		DelayedCheckTask checkTask = new DelayedCheckTask(this, true, name, msg);
		// Cleared before the broadcast so that a quick reply sets it back to true rather than
		// being overwritten.
		ready = false;
		broadcast("Hello", "", 0, 0);
		new Timer().schedule(checkTask, 300);
	}
	
	/**
	 * Passes raw image bytes from a client to the host as a display-data intent.
	 */
	private void sendDisplayData(byte[] data) {
		Intent intent = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
		intent.putExtra("data", data);
		sendToHost(intent);
	}
	
	// Adds a time delay when sending messages
	private void sendDelayed(int msgType, String p1, int p2, int p3, long dt) {
		DelayedMessage dm = new DelayedMessage(this, msgType, p1, 0, 0);
		handler.postDelayed(dm, dt);
	}
	
	/**
	 * The event is dropped silently when no listener has been set.
	 */
	final void notifyListener(int msgType, String p1, int p2, int p3) {
		if (listener != null)
			listener.dispatchEvent(msgType, p1, p2, p3);	
	}
	
	private boolean hasClients() {
		Log.d(logTag, "Client count = " + clients.size());
		return clients.size() > 0;
	}
	
	// Sensor registration functions
	private void registerAccelerometer() {
		try{
			Log.d("Nxt", "Registering accelerometer listener");
			// A SensorException is only logged, and no listener is attached in that case.
			accSensor.registerListener(accListener, 1);
		} catch (SensorException e) {Log.d("Nxt", "Error: Failed to register sensor listeners");}		
	}

	/**
	 * Unregisters the accelerometer listener if there is one and forgets all three sensor handles,
	 * so repeated calls do nothing more.
	 */
	private void releaseSensors() {
		if (accSensor != null) accSensor.unregisterListener();
		accSensor = null;
		sensorTwo = null;
		sensorThree = null;
	}
	
	private void resetFlag() {
		pendingReset = false;
	}
	
  //*************************************************************************************************
  //************** Extension callbacks and API functions ********************************************/

	public final void stopSensor() {
		// Same steps as releaseSensors; startSensor calls this first so that switching sensor
		// types does not leave the previous listener registered.
		if (accSensor != null) accSensor.unregisterListener();
		accSensor = null;
		sensorTwo = null;
		sensorThree = null;		
	}

	@Override
	public final void onTouch(TouchEvent e) {
		// Action 0 is reported as Down and action 2 as Up; other actions are ignored.
		if (e.getAction() == 0) {
			if (listenerActive) notifyListener(ON_TOUCH, "Down", e.getX(), e.getY());
			else sendToClients(ON_TOUCH, "Down", e.getX(), e.getY());
		}
		else if (e.getAction() == 2) {
			if (listenerActive) notifyListener(ON_TOUCH, "Up", e.getX(), e.getY());
			else sendToClients(ON_TOUCH, "Up", e.getX(), e.getY());
			// After a tap-up in client mode with no clients left, probes for the companion app
			// under the last registered client name.
			if (!listenerActive && !hasClients()) checkApp(clientName, true, null);
		}
	}

	@Override
	public final void onMenuItemSelected(int menuItem) {
		Log.d(logTag, "onMenuItemSelected() - menu item " + menuItem);
	}

	@Override
	public final void onSwipe(int direction) {
		// Direction 0 is Up, 1 Down, 2 Left and 3 Right; any other value sends an empty direction.
		String dir = "";
		if (direction == 1)
			dir = "Down";
		else if (direction == 0)
			dir = "Up";
		else if (direction == 3)
			dir = "Right";
		else if (direction == 2)
			dir = "Left";
		if (listenerActive) notifyListener(ON_DPAD, dir, 0, 0);
		else sendToClients(ON_DPAD, dir, 0, 0);
	}

	@Override
	public final void onKey(int action, int keyCode) {
		Log.d(logTag, "onKey()");
		// Only action 1 is handled: key 8 raises the menu event and key 7 the back event.
		if (action == 1 && keyCode == 8) {
			Log.d(logTag, "Showing menu");
			if (listenerActive) notifyListener(ON_MENU, "", 0, 0);
			else sendToClients(ON_MENU, "", 0, 0);
		}
		else if (action == 1 && keyCode == 7) {
			Log.d(logTag, "onKey() - back button intercepted.");
			if (listenerActive) notifyListener(ON_BACK, "", 0, 0);
			else sendToClients(ON_BACK, "", 0, 0);
		}				
	}

	@Override
	public final void onDestroy() {
		Log.d(logTag, "SmartWatch service onDestroy");
		releaseSensors();
		resetFlag();
		uiHandler = null;
	}

	@Override
	public final void onStart() {
		Log.d(logTag, "SmartWatch service onStart");
		// Reset on each start so events go to the in-process listener until a client registers
		// again.
		listenerActive = true;
		IntentFilter intentFilter = new IntentFilter(appName + "_SWA");
		// Paired with unregisterReceiver in onStop.
		context.registerReceiver(receiver, intentFilter);

		if (listenerActive) notifyListener(ON_ACT_START, "", 0, 0);
		else sendToClients(ON_ACT_START, "", 0, 0);	

		// A fresh script engine per start; one special app name runs /assets/sw.js, another only
		// probes for the companion app with a prompt, and any other name runs
		// /assets/user/SWS-<name>.js with spaces turned into underscores, e.g. "My App" gives
		// SWS-My_App.js.
		scriptEngine = new ScriptEng(context, "");
		String name = FileUtils.getAppName(context);
		Log.d(logTag, "App name = " + name);
		if (name.equals("MelraVio"))
			scriptEngine.runScript("/assets/sw.js");
		else if (name.equals("Inspector")) {
			checkApp("", true, "Please start Inspector on your phone");
		}
		else
			scriptEngine.runScript("/assets/user/SWS-" + name.replace(" ", "_") + ".js");
	}

	@Override
	public final void onStop() {
		Log.d(logTag, "SmartWatch service onStop");
		if (listenerActive) notifyListener(ON_ACT_STOP, "", 0, 0);
		else sendToClients(ON_ACT_STOP, "", 0, 0);		
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so
		// onStop needs a preceding onStart.
		context.unregisterReceiver(receiver);
		releaseSensors();
	}
	
	@Override
	public final void onResume() {
		Log.d(logTag, "SmartWatch service onResume");
		// The wake lock is taken only when isSmartWatch2 is false; a new lock is created on every
		// resume and released in onPause.
		if (!isSmartWatch2) {
	        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, appName + "WakeLock");
	        if (wakeLock != null)
	        	wakeLock.acquire();
	        else
	        	Log.d(logTag, "Failed to get SmartWatch Wake Lock!");
		}
		
		if (listenerActive) notifyListener(ON_ACT_RESUME, "", 0, 0);
		else sendToClients(ON_ACT_RESUME, "", 0, 0);
		
		if (!listenerActive && !hasClients()) checkApp(clientName, true, null);
	}

	@Override
	public final void onPause() {
		Log.d(logTag, "SmartWatch onPause");
		if (listenerActive) notifyListener(ON_ACT_PAUSE, "", 0, 0);
		else sendToClients(ON_ACT_PAUSE, "", 0, 0);
        if (!isSmartWatch2)
            if (wakeLock != null)
            	wakeLock.release();
	}
	
	public final void sendToClients(int msgType, String p1, int p2, int p3) {
		// Walks backwards so that removing a dead client at index i does not skip the next client.
		for(int i = clients.size() - 1; i >= 0; i--) {
			try {
				Log.d(logTag, "Sending service message: " + msgType);
				// what carries the event code and the Bundle carries p1, p2 and p3; arg1 and arg2
				// stay 0.
				Message msg = Message.obtain(null, msgType, 0, 0);
				Bundle b = new Bundle();
				b.putString("p1", p1);
				b.putInt("p2", p2);
				b.putInt("p3", p3);
				msg.setData(b);
				((Messenger) clients.get(i)).send(msg);
			}
			catch (RemoteException e) {
				// The client is dead.  Remove it from the list;
				Log.d(logTag, "Removing dead client");
				clients.remove(i);
			}
		}		
	}
	
	/**
	 * Dispatches client commands by what: 1 registers a client and 2 removes it; 3 to 7 drive
	 * display data, vibration, screen mode, message text and clearing; 30 and 31 start and stop a
	 * sensor; other codes are ignored.
	 */
	public final void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
			case 1: {
				Log.d(logTag, "Registering client");
				clients.add(msg.replyTo);
				// A registering client must send a name; it is lower-cased before DelayedCheckTask
				// compares it with app names, and the client gets start and resume events 100 and
				// 200 ms later.
				clientName = data.getString("name").toLowerCase();
				Log.d(logTag, "  Client name = " + clientName);
				ready = true;
				sendDelayed(ON_ACT_START, "", 0, 0, 100);
				sendDelayed(ON_ACT_RESUME, "", 0, 0, 200);
				// From here on events go to clients instead of the in-process listener.
				listenerActive = false;
				break;
			}
			case 2: {
				Log.d(logTag, "Un-registering client");
				clients.remove(msg.replyTo);
				break;
			}
			case 3:
				sendDisplayData(data.getByteArray("Img"));
				break;
			case 4:
				startVibrator(data.getInt("onDuration"), data.getInt("offDuration"), data.getInt("repeats"));
				break;
			case 5:
				setScreenMode(data.getString("state").toLowerCase());
				break;
			case 6:
				showMessage(data.getString("Msg"));
				break;
			case 7:
				clearDisplay();
				break;
			case 30: {
				Log.d(logTag, "Got 'startsensor' message");
				String type = data.getString("type");
				// Stored before startSensor so the first readings already have a callback to wrap
				// them.
				callbackName = data.getString("callback");
				startSensor(type);
				break;
			}
			case 31: {
				Log.d(logTag, "Got 'stopsensor' message");
				data.getString("type");
				stopSensor();
				break;
			}
			default:
				break;
		}
	}
	
	public final void setListener(MessageSink listener) {
		this.listener = listener;
	}
	
	public final void clear() {
		clearDisplay();
	}

  //*************************************************************************************************
  //************** API functions ********************************************************************

	public final boolean isCalibrated() {
		// Calibrated means a non-zero saved MagnetMaxX; the current in-memory value serves as
		// default when none is saved.
		float val = FileUtils.getPref(context, "MagnetMaxX", magMaxX, prefsName);
		return val != 0;		
	}
	
	/**
	 * Renders msg off screen by inflating the model-specific message layout at exactly width by
	 * height, laying it out, drawing it onto a bitmap and sending that bitmap to the watch.
	 */
	public final void showMessage(String msg) {
		Bitmap icon = Bitmap.createBitmap(width, height, bitmapConfig);
		icon.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		LinearLayout lLayout = new LinearLayout(context);
		lLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(isSmartWatch2 ? R.layout.smartwatch2_message : R.layout.smartwatch_message, lLayout);

		TextView txtView = (TextView) layout.findViewById(R.id.sample_control_text);
		txtView.setText(msg);
		
		// Prepare the layout view for bitmap rending
		layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
	
		Canvas canvas = new Canvas(icon);
		layout.draw(canvas);	
		showBitmap(icon); //helper that sends the bitmap to smart watch
	}
	
	public final void vibrate(int onDuration, int offDuration, int repeats) {
		startVibrator(onDuration, offDuration, repeats);
	}

	public final void drawImage(Bitmap bitmap, int x, int y) {
		drawBitmap(bitmap, x, y);
	}

	public final void setMenuItems(String items) {
		Log.d(logTag, "Setting menus " + items);
		// Items are comma separated, only the trimmed text before any colon is kept, and ids
		// follow position: "Open:x, Close" gives id 0 Open and id 1 Close.
		String[] list = items.split(",");
		menuItems = new Bundle[list.length];
		for(int i = 0; i < list.length; i++) {
			String[] parts = list[i].split(":");
			String item = parts[0].trim();
			menuItems[i] = new Bundle();
			menuItems[i].putInt("menuItemId", i);
			menuItems[i].putString("menuItemText", item);
		}			
	}

	public final void setScreenMode(String state) {
		String lowerState = state.toLowerCase();
		// "on" gives 2, "dim" 1, "off" 0, and any other text 3.
		int mode = 3;
		if (lowerState.equals("on")) mode = 2;
		else if (lowerState.equals("off")) mode = 0;
		else if (lowerState.equals("dim")) mode = 1;
		setScreenState(mode);
	}
	
	/**
	 * Turning calibration off saves the six bounds to preferences; turning it on zeroes them so
	 * MagnetometerListener reseeds them from the next readings.
	 */
	public final void setCalibrating(boolean mode) {
		calibrating = mode;
		if (!mode) {
			Log.d("Nxt", "Saving compass calibration");
			FileUtils.setPref(context, "MagnetMaxX", magMaxX, prefsName);
			FileUtils.setPref(context, "MagnetMinX", magMinX, prefsName);
			FileUtils.setPref(context, "MagnetMaxY", magMaxY, prefsName);
			FileUtils.setPref(context, "MagnetMinY", magMinY, prefsName);
			FileUtils.setPref(context, "MagnetMaxZ", magMaxZ, prefsName);
			FileUtils.setPref(context, "MagnetMinZ", magMinZ, prefsName);			
		}
		else {
			Log.d("Nxt", "Calibrating...");
			magMaxX = magMinX = magMaxY = magMinY = magMaxZ = magMinZ = 0;			
		}
	}

    /**
     * Starts the named sensor ("orientation" or "accelerometer").
     */
    public final void startSensor(String sensorName) {
    	// Lower-cased and matched by substring, so "Orientation" or "deviceorientation" both
    	// select orientation; a name matching neither leaves all sensors stopped.
    	String sensor = sensorName.toLowerCase();
    	stopSensor();
        SensorFinder finder = new SensorFinder(context, hostPackage);
    	if (sensor.indexOf("orientation") >= 0) {
        	sensorMode = "ori";
        	Log.d("Nxt", "Loading compass calibration");
    		// Loads the saved bounds, falling back to the current values when none are stored.
    		magMaxX = FileUtils.getPref(context, "MagnetMaxX", magMaxX, prefsName);
    		magMinX = FileUtils.getPref(context, "MagnetMinX", magMinX, prefsName);
    		magMaxY = FileUtils.getPref(context, "MagnetMaxY", magMaxY, prefsName);
    		magMinY = FileUtils.getPref(context, "MagnetMinY", magMinY, prefsName);
    		magMaxZ = FileUtils.getPref(context, "MagnetMaxZ", magMaxZ, prefsName);
    		magMinZ = FileUtils.getPref(context, "MagnetMinZ", magMinZ, prefsName);
    		// Fresh smoothers on every orientation start, so samples from an earlier run are not
    		// reused.
    		magFilter = new SensorSmoother(this, 5);
    		accFilter = new SensorSmoother(this, 5);
    		accSensor = finder.getSensor("Accelerometer");
        	// The accelerometer listener is attached here only when isSmartWatch2 is true;
        	// otherwise only the handle is kept.
        	if (isSmartWatch2) registerAccelerometer();
    	}
    	else if (sensor.indexOf("accelerometer") >= 0) {
        	sensorMode = "acc";
        	accSensor = finder.getSensor("Accelerometer");
        	if (isSmartWatch2) registerAccelerometer();
    	}
    }
    	

  //*************************************************************************************************
  //************** Internal Service Event Listeners *************************************************/

    /** Local sensor listener: Light (created but not kept) **/
    {
        new LightListener(this);
    }

    /** Local sensor listener: Accelerometer **/
    private final SensorListener accListener = new AccelerometerListener(this);
    
    /**
     * Calibration flag read by MagnetometerListener on each event to decide whether readings widen
     * the bounds.
     */
    boolean calibrating = false;
    /**
     * Time of the last sensor callback, shared by both sensor listeners for throttling.
     */
    long lastSendTime = 0;
    float magMaxX = 0;
    float magMinX = 0;
    float magMaxY = 0;
    float magMinY = 0;
    float magMaxZ = 0;
    float magMinZ = 0;
    /**
     * Normalized magnetometer reading of about -1..1 per axis, written by MagnetometerListener and
     * used as the geomagnetic vector.
     */
    float[] magOffsets = new float[3];

    /** Local sensor listener: Magnetometer (created but not kept) **/
    {
        new MagnetometerListener(this);
    }

    /** Receives broadcasts sent to this service's "_SWA" action. **/
    private final BroadcastReceiver receiver = new CommandReceiver(this);
    
}
