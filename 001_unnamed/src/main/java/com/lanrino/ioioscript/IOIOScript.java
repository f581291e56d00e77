/*
 * Hosts a script-driven app in one Activity: a full-screen frame layout holds a transparent
 * WebView that runs the app's JavaScript, and native events are fed back into that script.
 * onCreate measures the display into shared static fields and configures the WebView. It wires
 * AppConfig in as the chrome client and JsObject in as the "_gfx" page object, then loads either
 * an HTML app page or a generated page that includes the library scripts and calls OnCreate. Key,
 * joystick, menu, lifecycle, activity-result and intent events become script calls through runJs
 * and fireEvent, which post work onto m_handler or the WebView's queue. The static layout helpers
 * multiply fractional sizes by viewWidth and viewHeight, so initScreen has to run before any of
 * them.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ColorMatrices;
import unnamed.ExtensionUtils;
import unnamed.UncaughtExceptionLogger;
import unnamed.LoadScriptUrlTask;
import unnamed.LoadPageUrlTask;
import unnamed.ScriptErrorDialog;
import unnamed.ThemedDialogTask;
import unnamed.KeyboardVisibilityListener;
import unnamed.ScaleFromBottomTask;
import unnamed.ScreenOrientationListener;
import unnamed.IdeBroadcastReceiver;
import unnamed.AppBroadcastReceiver;
import unnamed.ExitDialogListener;
import unnamed.BuyDialogListener;
import unnamed.FireEventTask;
import unnamed.ScriptFrameLayout;
import unnamed.ScriptWebViewClient;
import unnamed.JoystickHandler;
import unnamed.LicenseChecker;
import unnamed.ScriptStatusListener;
import unnamed.LoadingDialog;
import unnamed.ListNode;
import unnamed.FileUtils;

public class IOIOScript extends Activity implements IEvent {
    static {
        // Loads the native library once, when the class is first initialised, so that native
        // methods such as StartupJNI can be bound before any instance exists.
        System.loadLibrary("spr-utils");
        ExtensionUtils.initReflection();
    }

    public static final byte[] keyBytes = new byte[] { 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0 };

    // Screen
    public static int screenWidth;
    /**
     * Raw display size in pixels, set by initScreen; updateViewSize overwrites both values with
     * FileUtils.getRealScreenSize when useFullScreen is set.
     */
    public static int screenHeight;
    /**
     * Usable area in pixels that every fractional size, margin, padding and position helper
     * multiplies by; for example, a width of 0.5 on a view 1080 pixels wide gives 540.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Status bar height read from the platform dimen, or 0 when that resource is absent; it is
     * subtracted from screenHeight to give viewHeight when not in full screen.
     */
    public static int statusBarHeight = 0;
    /**
     * Density bucket from the display metrics; it selects the factor in scaleByDensity and
     * unscaleByDensity.
     */
    public static int densityDpi = 0;
    /**
     * When true, updateViewSize takes the real screen size and skips the status bar subtraction.
     */
    public static boolean useFullScreen = false;
    /**
     * True when the measured diagonal exceeds 6.5 inches; it forces the font factor to 1.5 in both
     * density scalers.
     */
    public static boolean isTablet = false;
    private static boolean isNexus7 = false;
    public static String logTag = "Nxt";
    public static volatile int pendingState = 0;
    public static volatile int pendingCount = 0;
    /**
     * Set in onCreate when an .html file named after the app title exists in mainDir; the WebView
     * is then stretched to the whole view, both at start and on each configuration change.
     */
    public static boolean isHtmlApp = false;
    public static int baseFontSize;
    public static int displayFlagI;
    public static int displayFlagJ;
    public static boolean isChromium = false;
    private static boolean isJBuild = false;
    public static String appName, mainDir;
    public static volatile String prefsFile = "Script";
    /**
     * Both are set in onCreate: firstInstance keeps the first activity created in the process,
     * while currentInstance follows the most recently created one.
     */
    public static IOIOScript currentInstance;
    public static IOIOScript firstInstance;
    public static boolean fullVersion = false;

    // Views
    public ScriptFrameLayout m_layout;
    public ViewGroup m_cameraBack;
    public ViewGroup container;
    /**
     * Debug overlay of a translucent panel and a text view, built by createDebugWindow only for
     * HTML apps with tracing on.
     */
    public LinearLayoutIF m_ioioWindow;
    public TextViewIF m_ioioText;
    /**
     * Non-null only while the menu overlay is on screen; showMenu, onKeyDown and hideMenu test it
     * to choose between building and removing the overlay.
     */
    public LinearLayoutIF m_menuWindow;

    public WebView m_webView;
    /**
     * AppConfig instance that acts as the WebView's chrome client; it supplies the view factory,
     * the debug and app-started flags, and the result handler used across this class.
     */
    public AppConfig m_chromeClient;
    /**
     * Exposed to page scripts under the name "_gfx" in onCreate.
     */
    public JsObject m_jsObject;
    public Context m_appContext;

    // Customization
    public LoadingDialog m_loadDlg;
    public ProgressDialog m_waitDialog;
    /**
     * m_parameter and m_title hold the text and title passed to setDialogText.
     */
    public String m_parameter, m_title, m_pageId, m_pageInit;
    public String m_menuId, m_fileCallback, m_menuName;
    private ListIF m_lvMenu;
    public float m_menuWidth, m_menuHeight, m_menuTop;
    private OrientationEventListener m_orient;
    /**
     * The menu overlay is only built while this list has entries, and its size sets the overlay
     * height in createMenuOverlay.
     */
    public ArrayList m_menuItems = new ArrayList();
    public ArrayList m_menuActions = new ArrayList();

    // App communication
    public String m_appPath, m_appTitle;
    /**
     * m_options is scanned in onCreate for "debug", "remote" and "SmartWatch1"; a non-empty
     * m_appIntent replaces m_intentData after every new intent.
     */
    public String m_options = null, m_appIntent = null;
    public String m_alarmCallback, m_startData;
    public int m_alarmId;
    /**
     * m_isServer chooses which broadcast receiver is registered, where getSharedText and
     * getSharedFiles read from, and how back is handled.
     */
    public boolean m_isServer = false, m_enableIOIO = false, m_pageReady = false;
    /**
     * Defaults to 2; the "SmartWatch1" option in m_options sets it to 1.
     */
    public int m_watchMode = 2;
    public Intent m_intent;
    public String m_appData = "";
    /**
     * Combined with debug mode, a true value makes onNewIntent fire OnData.
     */
    public Boolean m_hasData = false;
    /**
     * JSON text describing the last intent, built by extractIntent, unless m_appIntent overrides
     * it.
     */
    public String m_intentData = "";
    /**
     * Share lists filled by onNewIntent and cleared at the start of each intent; getSharedText
     * indexes the text list and getSharedFiles joins the URI paths.
     */
    private ArrayList<String> m_shareText = new ArrayList<String>();
    private ArrayList<Uri> m_shareUri = new ArrayList<Uri>();
    public HashMap m_properties = new HashMap();

    // Billing and licensing
    public BillingService m_billingService;
    public LicenseChecker m_licenseChecker;

    // Script callbacks
    public String m_resultCallback, m_deviceCallback, m_shareCallback, m_keyboardCallback;
    public String m_lastFiredId;
    public String m_promptMessage, m_menuLists;
    /**
     * Each callback field holds a script function name; runJs appends an argument list to it, for
     * example m_productCallback("id","order",...).
     */
    public String m_productCallback, m_keyCallback, m_downloadCallback;

    // Keyboard detection
    private String m_keyPassThru = "";
    /**
     * Latched true by the first joystick motion event; from then on, dispatchKeyEvent offers key
     * events to the per-device joystick handler first.
     */
    private boolean m_joystickEvent = false;
    public boolean keyboardVisible = false;
    public String pendingScript = "";

    // Joystick suppport
    public boolean m_joystickPassThru = false;
    /**
     * One JoystickHandler per input device id, created on first use by getJoystick.
     */
    public SparseArray<JoystickHandler> m_joysticks = new SparseArray<JoystickHandler>();

    // Activity tracking
    private boolean m_firstResume = true;
    /**
     * When false, back only notifies the script's OnBack and does nothing else.
     */
    public boolean m_backEnabled = true;
    public boolean m_rotationLocked = false;
    /**
     * Values 1 to 4 are mapped to degrees by getRotationDegrees.
     */
    public int m_rotateMode = 0;
    /**
     * Set by onConfigurationChanged when the app has not started yet, so OnConfig is not fired at
     * that point.
     */
    public boolean m_configPending = false;

    // Javascript invocation
    public Method m_evaluateJavascript = null;
    public boolean m_canEvaluateJavascript = false;
    /**
     * OnEventFast appends events here instead of running them at once.
     */
    public final LinkedList<String> m_eventQueue = new LinkedList<String>();
    /**
     * Each prefix wraps script text in _Run("...") and m_runSuffix closes it, so any double quote
     * in the text must already be escaped with a backslash. The javascript: forms are for URL
     * loading, and m_evalPrefix is for evaluateJavascript.
     */
    public String m_runPrefix = "javascript:_Run(\"";
    public String m_evalPrefix = "_Run(\"";
    public String m_safeRunPrefix = "javascript:_SafeRun(\"";
    public String m_runSuffix = "\")";

    /**
     * Created with the activity, so it posts to the thread that constructs the activity; every
     * delayed or deferred script call goes through it.
     */
    public Handler m_handler = new Handler();

    // For inter-process events
    private final BroadcastReceiver m_ideReceiver = new IdeBroadcastReceiver(this);
    /**
     * onCreate registers only one of these two receivers, chosen by m_isServer, and only for the
     * host app or J builds.
     */
    private final BroadcastReceiver m_appReceiver = new AppBroadcastReceiver(this);

    // Scale font sizes for different screen densities
    public static float scaleByDensity(float size) {
        float f;

        // Prepare scaling
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                f = 0.79f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                f = 0.86f;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                f = 0.86f;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                f = 1.0f;
                break;
            default:
                f = 1.0f;
        }

        // Fine tune for different devices
        if (isTablet)
            f = 1.5f;
        // Checked after isTablet, so the 1.2 factor wins when both flags are set.
        if (isNexus7)
            f = 1.2f;

        // Scale size
        return size * f;
    }

    /**
     * Looks the platform dimen up by name; getIdentifier returns 0 when it is missing, and the
     * height then stays 0.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources
                .getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (id > 0) {
            result = context.getResources().getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * Returns the cached handler for the event's device id, or creates and caches one. When the
     * event has no device, null is returned and nothing is cached, so the next event tries again.
     */
    private JoystickHandler getJoystick(InputEvent event) {
        int id = event.getDeviceId();
        JoystickHandler joystick = m_joysticks.get(id);
        if (joystick == null) {
            InputDevice device = event.getDevice();
            if (device == null)
                joystick = null;
            else {
                joystick = new JoystickHandler(device);
                m_joysticks.put(id, joystick);
                Log.i(logTag, device.toString());
            }
        }
        return joystick;
    }

    // Measures the display and derives view size, density and tablet flag
    public static void initScreen(Context context) {
        // Width and height of the default display in pixels; these swap when the orientation
        // changes, which is why onConfigurationChanged calls this method again.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(logTag, "Screen Width = " + screenWidth + "  Screen Height = " + screenHeight);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        Log.d(logTag, "Screen Density = " + densityDpi);

        // Substring test on the device model name that feeds the isNexus7 override in the density
        // scalers.
        isNexus7 = Build.MODEL.indexOf("Nexus 7") >= 0;

        statusBarHeight = getStatusBarHeight(context);
        Log.d(logTag, "Display Top = " + statusBarHeight);

        // Must run after statusBarHeight is set, because the non-full-screen view height subtracts
        // it.
        updateViewSize(context);

        // Fixed at 14 regardless of the measurements.
        baseFontSize = 14;
        // Diagonal in inches by Pythagoras, taking pixels over dpi on each axis; 1080 by 1920 at
        // 400 dpi gives 2.7 and 4.8 inches, about 5.5 inches in all, so the device is not a
        // tablet.
        double s = Math.pow(screenWidth / metrics.xdpi, 2)
                + Math.pow(screenHeight / metrics.ydpi, 2);
        double inches = Math.sqrt(s);
        Log.d(logTag, "Screen inches : " + inches);
        isTablet = inches > 6.5;
        Log.d(logTag, "IsTablet = " + isTablet);
    }

    // Work out the usable view area
    public static void updateViewSize(Context context) {
        // In full screen, the real size replaces both screen and view dimensions; otherwise only
        // the height loses the status bar, for example 1920 - 72 = 1848.
        if (useFullScreen) {
            Point size = FileUtils.getRealScreenSize(context);
            viewWidth = screenWidth = size.x;
            viewHeight = screenHeight = size.y;
        } else {
            viewWidth = screenWidth;
            viewHeight = screenHeight - statusBarHeight;
        }
    }

    // Public SDK Library
    public final void removeViewSafe(ViewGroup parent, View child, boolean killPlugin) {
        // With killPlugin set, registry entries are dropped for the child itself and for any
        // registered view that lies inside it. Removing through the iterator avoids a concurrent
        // modification error while the map is being walked. The child is detached from its parent
        // in every case.
        if (killPlugin) {
            Iterator i = AppConfig.viewRegistry.values().iterator();
            while (i.hasNext()) {
                ListNode n = (ListNode) i.next();
                if (n.value == child) {
                    Log.d(logTag, "Releasing object");
                    i.remove();
                } else if (n.next != null) {
                    // Only entries linked to a parent by addChildObject (n.next set) are tested
                    // for lying inside the removed view.
                    if (isDescendant((View) n.value, child)) {
                        Log.d(logTag, "Releasing child object");
                        i.remove();
                    }
                }
            }
        }
        parent.removeView(child);
    }

    /**
     * Walks up the parent chain recursively and returns true when ancestor is met. It returns
     * false at the root or at a parent that is not a View; a view that equals ancestor itself is
     * not reported.
     */
    private boolean isDescendant(View view, View ancestor) {
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof View) {
            if (parent == ancestor)
                return true;
            if (isDescendant((View) parent, ancestor))
                return true;
        }
        return false;
    }

    // Debug
    @Override
    public void OnDebug(final String text) {
        Log.d(logTag, text);
        // In server mode the text is split on form feeds into lines for the log view; the -1 limit
        // keeps trailing empty lines.
        if (m_isServer) m_chromeClient.m_viewFactory.logArray(text.split("\f", -1), false);
    }

    @Override
    public void OnError(final String text) {
        Log.d(logTag, text);
        if (m_isServer) m_chromeClient.m_viewFactory.logArray(text.split("\f", -1), true);
    }

    public native int StartupJNI(Object jobj, Object context, Object webView, String options);


    /**
     * Size is in thousandths of the short side ("s") or of the long side (any other dim), times
     * 1.7; size 10 with "s" on a 1080 by 1848 view gives 1.7*10*1080/1000 = 18.36, rounded to 18.
     */
    public static int toIntPixels(float size, String dim) {
        return (int) Math.round(1.7 * size * (dim.equals("s") ? Math.min(viewWidth, viewHeight) : Math.max(viewWidth, viewHeight)) / 1000.0);
    }

    // Refresh
    public static void redraw(final View view) {
        view.invalidate();
    }

    // Scripting tasks
    public final void callJs (String id, String func, String data) {runJs("_Call('"+func+"'," + id + ",["+ data + "])");}

    /**
     * Double quotes are escaped so the script fits inside the double-quoted string that
     * LoadPageUrlTask builds; posting to the WebView runs it on the UI thread.
     */
    public final void evaluateScript(final String script) {
        final String enc = script.replace("\"", "\\\"");
        m_webView.post(new LoadPageUrlTask(this, enc));
    }

    /**
     * Applies only when the params class is exactly LinearLayout.LayoutParams, since subclasses
     * fail the getClass test; in all other cases nothing happens. Fractions are multiplied by the
     * view size.
     */
    public static void setMarginsScaled (View view, float left, float top, float right, float bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.getClass() == LinearLayout.LayoutParams.class) {
            ((LinearLayout.LayoutParams)lp).setMargins(
                    (int) (viewWidth * left), (int) (viewHeight * top),
                    (int) (viewWidth * right), (int) (viewHeight * bottom));
            view.setLayoutParams(lp);
        }
    }

    /**
     * Mode 1 gives 0, 2 gives 180, 3 gives 270 and 4 gives 90 degrees; any other mode gives 0.
     */
    public final int getRotationDegrees () {
        int degrees = 0;
        switch (m_rotateMode) {
            case (1): degrees = 0; break;
            case (2): degrees = 180; break;
            case (3): degrees = 270; break;
            case (4): degrees = 90; break;
        }
        return degrees;

    }


    // Helpers for Load GUI Objects
    public final void setSharedCallback(String fn) {m_shareCallback = fn;}

    // Keeps the text and title of a licence error (ScriptStatusListener.Error) before it shows dialog 0
    public final void setDialogText(String text, String title) {
        m_parameter = text;
        m_title = title;
    }

    /**
     * Throws if the id is not registered or if the view is not an ImageViewIF.
     */
    public final BitmapDrawable findImage(String id) {
        return (BitmapDrawable) ((ImageViewIF) AppConfig.viewRegistry.get(id).value).getDrawable();
    }

    // Adds a child in front of (or behind) the others, taking it from any old parent first
    public static void addLayoutChild(ViewGroup group, View child, boolean front) {
        ViewParent old = child.getParent();
        if (old instanceof ViewGroup)
            ((ViewGroup) old).removeView(child);
        // addView without an index appends the child last, so it draws on top; index 0 places it
        // behind the existing children.
        if (front)
            group.addView(child);
        else
            group.addView(child, 0);
    }

    /**
     * "px" in dim means raw pixels, while any other dim treats the values as fractions of the
     * view. A negative width or height keeps the current size and only moves the view; for
     * example, left 0.25 on a 1080-pixel view gives x = 270.
     */
    public static void setPosition (View view, float left, float top, float width, float height, String dim) {
        dim = dim.toLowerCase(Locale.ENGLISH);
        if (width < 0 || height < 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            view.setLayoutParams (dim.contains("px") ?
                    new AbsoluteLayout.LayoutParams(lp.width, lp.height,
                            (int) left, (int) top) :
                    new AbsoluteLayout.LayoutParams(lp.width, lp.height,
                            (int) (viewWidth * left), (int) (viewHeight * top)));
        } else {
            view.setLayoutParams(dim.contains("px") ?
                    new AbsoluteLayout.LayoutParams(
                            (int) width, (int) height, (int) left, (int) top) :
                    new AbsoluteLayout.LayoutParams(
                            (int) (viewWidth * width), (int) (viewHeight * height),
                            (int) (viewWidth * left), (int) (viewHeight * top)));
        }
    }

    /**
     * A value of -1 or less leaves that dimension as it is; otherwise a fraction such as 0.5 of a
     * 1848-pixel view height gives 924.
     */
    public static void setSize (View view, float width, float height, String dim) {
        dim = dim.toLowerCase(Locale.ENGLISH);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (dim.contains("px")) {
            if (width > -1) lp.width = (int) width;
            if (height > -1) lp.height = (int) height;
        } else {
            if (width > -1) lp.width = (int) (viewWidth * width);
            if (height > -1) lp.height = (int) (viewHeight * height);
        }
        view.setLayoutParams(lp);
    }

    /**
     * Wraps the list in commas and strips spaces, so "VOLUME_UP, BACK" becomes ",VOLUME_UP,BACK,".
     * dispatchKeyEvent matches ",NAME," against it and claims those keys as handled without
     * dispatching them.
     */
    public final void setKeyPassThrough (String keys) {
        m_keyPassThru = "," + keys + ",";
        m_keyPassThru = m_keyPassThru.replace(" ", "");
    }

    // Set Gradient background
    public static void setGradientFill (View view, float cx, float cy, float r,
                                       String color1, String color2, String orientation) {
        // The first keyword found picks the orientation and TL_BR is the default; the radius is r
        // times viewWidth, and cx and cy are the gradient centre as fractions. Color.parseColor
        // throws IllegalArgumentException for colour text it cannot read.
        orientation = orientation.toLowerCase(Locale.ENGLISH);
        GradientDrawable.Orientation o = GradientDrawable.Orientation.TL_BR;
        if (orientation.indexOf("bottom-top") >= 0)
            o = GradientDrawable.Orientation.BOTTOM_TOP;
        else if (orientation.indexOf("bl-tr") >= 0)
            o = GradientDrawable.Orientation.BL_TR;
        else if (orientation.indexOf("br-tl") >= 0)
            o = GradientDrawable.Orientation.BR_TL;
        else if (orientation.indexOf("left-right") >= 0)
            o = GradientDrawable.Orientation.LEFT_RIGHT;
        else if (orientation.indexOf("right-left") >= 0)
            o = GradientDrawable.Orientation.RIGHT_LEFT;
        else if (orientation.indexOf("tl-br") >= 0)
            o = GradientDrawable.Orientation.TL_BR;
        else if (orientation.indexOf("top-bottom") >= 0)
            o = GradientDrawable.Orientation.TOP_BOTTOM;
        else if (orientation.indexOf("tr-bl") >= 0)
            o = GradientDrawable.Orientation.TR_BL;
        GradientDrawable gd = new GradientDrawable(o, new int[]{
                Color.parseColor(color1), Color.parseColor(color2)});
        // Radial type, so the orientation only seeds the drawable's constructor.
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientRadius((int)(r * viewWidth));
        gd.setGradientCenter(cx, cy);
        gd.setDither(true);
        view.setBackgroundDrawable(gd);
    }

    /**
     * Delivers script text to the page; text must already be escaped for the _Run("...") wrapper.
     */
    private void fireEvent(final String methodText, int delay) {
        try {
            // When evaluateJavascript is available or a delay is given, a FireEventTask is posted
            // on m_handler: at once for a negative delay, otherwise after delay milliseconds.
            if (m_evaluateJavascript != null || delay != 0) {
                if(m_chromeClient.m_debugMode)
                    Log.d(logTag, "Posting activity event: " + methodText);
                FireEventTask fireEventTask = new FireEventTask(this, delay, methodText);
                if (delay < 0) {
                    m_handler.removeCallbacks(fireEventTask);
                    m_handler.post(fireEventTask);
                } else m_handler.postDelayed(fireEventTask, delay);
            } else {
                // Otherwise the text is posted to the WebView's own queue as a LoadScriptUrlTask.
                if(m_chromeClient.m_debugMode)
                    Log.d(logTag, "Firing activity event " + methodText);
                if (m_evaluateJavascript != null)
                    m_evaluateJavascript.invoke(m_webView,
                            m_evalPrefix + methodText + m_runSuffix, null);
                else
                    m_webView.post(new LoadScriptUrlTask(this, methodText));
            }
        } catch (Exception ex) {
            // Failures are only logged, so callers never see an exception from here.
            Log.e(logTag, "FireEvent failed!", ex);
        }
    }

    // Initiate scripting tasks
    public final void runScript(String script, String args) {
        // Delegates to the chrome client with the flag set to true.
        m_chromeClient.runScript(script, args, true);
    }

    /**
     * Runs at no delay, but the call still goes through a post, so the script runs after the
     * current native method returns. Quotes inside script need a backslash, which Java source
     * writes as \\\".
     */
    public final void runJs(String script) {
        fireEvent(script, 0);
    }

    public final void setBackgroundImage(final String icon, String cycle) throws Exception {
        setBackgroundImageMode(m_layout, icon, cycle);
    }

    /**
     * A cycle containing "repeat" tiles the loaded bitmap on both axes. An icon starting with
     * "/res", in any case, loads the resource named by the text after the first 5 characters
     * ("/res/drawable/bg" gives "drawable/bg"). Anything else is loaded as a bitmap file.
     */
    public final void setBackgroundImageMode(View view, String icon, String cycle) throws Exception {
        int repeatIndex = cycle.toLowerCase(Locale.ENGLISH).indexOf("repeat");
        if(repeatIndex >= 0) {
            BitmapDrawable bd = loadImage(icon);
            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            view.setBackgroundDrawable(bd);
        } else if(icon.toLowerCase().startsWith("/res"))
            view.setBackgroundResource(getResourceId(icon.substring(5)));
        else
            view.setBackgroundDrawable(loadImage(icon));
    }

    /**
     * Relative names are resolved by FileUtils against mainDir, which onCreate sets.
     */
    public final BitmapDrawable loadImage(String file) throws Exception {
        return FileUtils.loadBitmapDrawable(m_appContext, file, mainDir);
    }

    // Resources are looked up under the free package name unless this is that package
    private int getResourceId(String name) {
        String packageName = getPackageName();
        String resPackage = packageName.indexOf("com.lanrino.androidscriptfree") == -1
                ? "com.lanrino.androidscriptfree" : packageName;
        // Fully qualified "package:type/name" form, so the type and package arguments are null;
        // getIdentifier returns 0 when there is no match.
        return getResources().getIdentifier(resPackage + ":" + name, null, null);
    }

    /**
     * In server mode for the host app, the text comes from the "spremote" prefs; otherwise it
     * comes from the list the last intent filled, and an index past the end gives "".
     */
    public final String getSharedText (int index) {
        if (m_isServer && !AppConfig.isThirdParty) {
            return FileUtils.getPref(m_appContext, "_SharedText", "","spremote");
        } else {
            if (m_shareText != null && index < m_shareText.size())
                return m_shareText.get(index);
            else return "";
        }
    }

    /**
     * Builds the overlay only if it is not shown and items exist, then posts ScaleFromBottomTask
     * so the animation runs after the views are added.
     */
    public final void showMenu() {
        if (m_menuWindow == null && m_menuItems.size() > 0) {
            createMenuOverlay();
            m_handler.post(new ScaleFromBottomTask(this));
        }
    }

    /**
     * Reports the chosen item name to the script's OnMenu and closes the overlay.
     */
    public final void fireMenuEvent (String s) {
        runJs ("OnMenu(\\\"" + s + "\\\")");
        hideMenu();
    }

    /**
     * Posts the dialog to the main handler, so callers on other threads can use it.
     */
    public final void postMethodCall (String body, String title, String options, int hue) {
        m_handler.post(new ThemedDialogTask(this, options, title, body, hue));
    }

    public final void showErrorDialog (String text, int line, String source, boolean fatal) {
        m_handler.post(new ScriptErrorDialog(this, text, fatal, line, source));
    }

    /**
     * fast gives a 250 ms delay and false gives none.
     */
    public final void fireEventDelayed (String eventText, boolean fast) {
        fireEvent(eventText, fast ? 250 : 0);
    }

    public final void fireCall (String message, String title) {
        postMethodCall(message, title, "", 0);
    }

    // Fire updates to app
    @Override
    public final void OnEventFast(String event) {
        m_eventQueue.add(event);
    }

    // SDK libary

    public final void setBackgroundColor (int color) {
        m_layout.setBackgroundColor(color);
    }

    public final IBinder getAppWindowToken() {
        return m_layout.getApplicationWindowToken();
    }

    /**
     * The unit comes from the first substring matched, in the order px, sp, dip, mm, pt, pl, ps.
     * "pl" and "ps" convert through toIntPixels on the long or short side. Any other dim goes
     * through scaleByDensity and the one-argument setTextSize, which uses SP.
     */
    public final void measureTextSize (TextView view, float size, String dim) {
        dim = dim.toLowerCase(Locale.ENGLISH);
        if (dim.contains("px"))
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        else if (dim.contains("sp"))
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        else if (dim.contains("dip"))
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        else if (dim.contains("mm"))
            view.setTextSize(TypedValue.COMPLEX_UNIT_MM, size);
        else if (dim.contains("pt"))
            view.setTextSize(TypedValue.COMPLEX_UNIT_PT, size);
        else if (dim.contains("pl"))
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, toIntPixels(size, "l"));
        else if (dim.contains("ps"))
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, toIntPixels(size, "s"));
        else view.setTextSize(scaleByDensity(size));
    }

    // Set Colors
    public static void applyColorFilter(View view, int color, String mode) {
        // The name is uppercased to match a PorterDuff.Mode constant; valueOf throws
        // IllegalArgumentException for names that do not exist.
        mode = mode.toUpperCase(Locale.ENGLISH);
        view.getBackground().setColorFilter(color, PorterDuff.Mode.valueOf(mode));
    }

    public static void applyColorMatrix(View view, int alpha, int brightness, int saturation, int hue) {
        // ColorMatrices.create takes its arguments as saturation, hue, brightness, alpha, which is
        // not the order of this method's parameters.
        ColorMatrix matrix = ColorMatrices.create(saturation, hue, brightness, alpha);
        view.getBackground().setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void fillColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    public static void setTextColor(TextView view, int color) {
        view.setTextColor(color);
    }

    public static void setText(TextView view, String text) {
        view.setText(text);
    }

    public static void setUIVisibility(View view, String mode) {
        // The comparison ignores case: "hide" makes the view invisible but keeps its space, "gone"
        // frees the space, and any other text shows it.
        if (mode.compareToIgnoreCase("hide") == 0)
            view.setVisibility(View.INVISIBLE);
        else if (mode.compareToIgnoreCase("gone") == 0)
            view.setVisibility(View.GONE);
        else view.setVisibility(View.VISIBLE);
    }

    public static void setLinearLayout (View view, String mode, String dim) {
        // When mode contains neither "fill" nor "wrap", the lowercased dim is used in its place.
        // fillxy is tested before fillx because "fillxy" also contains "fillx"; the default is
        // wrap on both axes.
        mode = mode.toLowerCase(Locale.ENGLISH);
        String fallback = dim.toLowerCase();
        if (mode.indexOf("fill") == -1 && mode.indexOf("wrap") == -1)
            mode = fallback;
        view.setLayoutParams(mode.indexOf("fillxy") >= 0 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f)
                : mode.indexOf("fillx") >= 0 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f)
                : mode.indexOf("filly") >= 0 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void setLinearLayout (View view, String mode) {
        setLinearLayout(view, mode, "");
    }

    public static void addViewToGroup (ViewGroup group, View view, int index) {
        group.addView(view);
    }

    /**
     * A negative index appends the child. Linking child.next to the parent entry is what lets
     * removeViewSafe find the child when the parent is removed.
     */
    public static void addChildObject (ViewGroup group, ListNode parent, ListNode child, int index) {
        if (index >= 0)
            group.addView((View) child.value, index);
        else
            group.addView((View) child.value);
        child.next = parent;
    }

    /**
     * "px" returns raw pixels. Other units divide by metrics.density and then undo the density
     * factor, reversing measureTextSize's default path at font scale 1; 25.8 px at density 1.5 on
     * a high-density phone gives 17.2, then 20.
     */
    public final float getTextSize(TextView view, String dim) {
        float size;
        if (dim.indexOf("px") >= 0) {
            size = view.getTextSize();
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            size = unscaleByDensity(view.getTextSize() / metrics.density);
        }
        return size;
    }

    /**
     * Same factor table as scaleByDensity but divides, so the two round-trip a size for the same
     * flags.
     */
    private static float unscaleByDensity(final float size) {
        float f;

        // Prepare scaling
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                f = 0.79f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                f = 0.86f;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                f = 0.86f;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                f = 1.0f;
                break;
            default:
                f = 1.0f;
        }

        // Fine tune for different devices
        if (isTablet)
            f = 1.5f;
        if (isNexus7)
            f = 1.2f;

        // Scale size
        return size / f;
    }


    /**
     * In server mode for the host app, the list comes from the "spremote" prefs; otherwise the
     * paths are joined with commas, such as "/a.txt,/b.jpg", and no URIs gives "".
     */
    public final String getSharedFiles () {
        if (m_isServer && !AppConfig.isThirdParty) {
            return FileUtils.getPref(m_appContext, "_SharedFiles", "", "spremote");
        } else {
            String res = "";
            for (Uri uri : m_shareUri) {
                if (res != null && res.length() > 0) res += ",";
                res += uri.getPath();
            }
            return res;
        }

    }

    // Misc
    public static void setPaddingScaled (View view, float left, float top, float right, float bottom) {
        // Each side is a fraction of the view size: left and right scale by width, top and bottom
        // by height.
        view.setPadding(
                (int) (viewWidth * left), (int) (viewHeight * top),
                (int) (viewWidth * right), (int) (viewHeight * bottom));
    }

    /**
     * Asks the overlay to animate down, detaches it without touching registry entries, and clears
     * the field so showMenu can build it again.
     */
    public final void hideMenu() {
        if (m_menuWindow !=null) {
            m_menuWindow.dispatchCallback("ScaleToBottom",null, 0);
            removeViewSafe(m_layout, m_menuWindow, false);
            m_menuWindow = null;
        }
    }

    /**
     * Linear gradient from color1 to color2; TOP_BOTTOM is the default when no keyword matches.
     */
    public static void setGradientOrientation (View view, String color1, String color2, String orientation) {
        orientation = orientation.toLowerCase(Locale.ENGLISH);
        GradientDrawable.Orientation o = GradientDrawable.Orientation.TOP_BOTTOM;
        if (orientation.indexOf("bottom-top") >= 0)
            o = GradientDrawable.Orientation.BOTTOM_TOP;
        else if (orientation.indexOf("bl-tr") >= 0)
            o = GradientDrawable.Orientation.BL_TR;
        else if (orientation.indexOf("br-tl") >= 0)
            o = GradientDrawable.Orientation.BR_TL;
        else if (orientation.indexOf("left-right") >= 0)
            o = GradientDrawable.Orientation.LEFT_RIGHT;
        else if (orientation.indexOf("right-left") >= 0)
            o = GradientDrawable.Orientation.RIGHT_LEFT;
        else if (orientation.indexOf("tl-br") >= 0)
            o = GradientDrawable.Orientation.TL_BR;
        else if (orientation.indexOf("top-bottom") >= 0)
            o = GradientDrawable.Orientation.TOP_BOTTOM;
        else if (orientation.indexOf("tr-bl") >= 0)
            o = GradientDrawable.Orientation.TR_BL;
        GradientDrawable gd = new GradientDrawable(o, new int[]{
                Color.parseColor(color1), Color.parseColor(color2)});
        gd.setDither(true);
        view.setBackgroundDrawable(gd);
    }

    @Override
    public void OnEvent(String event) {
        runJs(event);
    }

    @Override
    public void OnEvent(String id, String func, String data) {
        callJs(id, func, data);
    }

    @Override
    public void OnEvent(String event, boolean fast) {
        fireEventDelayed (event, fast);
    }

    /**
     * Builds the menu overlay hidden; ScaleFromBottomTask or the MENU key-up handler then acts on
     * it. Errors are logged and not rethrown.
     */
    private void createMenuOverlay() {
        try {
            m_menuWindow = (LinearLayoutIF)m_chromeClient.m_viewFactory.getLayout("linear", "fillxy,left,menu");
            setUIVisibility(m_menuWindow, "Hide");
            // Create a child screen
            float itemHeight = m_chromeClient.m_viewFactory.getOrientationName() == "Portrait" ? 0.06f : 0.12f;
            // Each item is 6% of the view height in portrait and 12% otherwise, scaled by 0.8 on
            // tablets; 5 items on a portrait phone give a list 0.3 of the view high.
            m_menuTop = 0.1f;
            m_menuHeight = itemHeight * m_menuItems.size() * (isTablet ?0.8f:1);
            m_menuWidth = isTablet ?0.3f:0.4f;
            m_lvMenu = (ListIF) m_chromeClient.m_viewFactory.getSelectList(m_menuName, m_menuWidth, m_menuHeight, "FillXY");
            // The left margin is m_menuTop of the width and the top margin is 1 - m_menuHeight of
            // the height, which pushes the list to the bottom edge.
            setMarginsScaled(m_lvMenu, m_menuTop, 1-m_menuHeight, 0, 0);
            fillColor(m_lvMenu, Color.parseColor("#222222"));
            m_lvMenu.setTextSizeAndUnit(18, "");
            m_lvMenu.setSelectOnClick(true);
            // Add window
            m_menuWindow.addChildToScript (m_lvMenu);
            m_chromeClient.m_viewFactory.addLayout(m_menuWindow);
        } catch(Exception e) {
            Log.e(logTag, "Failed to create menu overlay", e);
        }
    }

    /**
     * Translucent black panel that lets touches through, holding a multi-line, horizontally
     * scrolling text view for trace output; errors are only logged.
     */
    public final void createDebugWindow() {
        try {
            m_ioioWindow = (LinearLayoutIF) m_chromeClient.m_viewFactory.getLayout("linear", "fillxy,touchthrough");
            m_ioioWindow.applyMargins(0.04f, 0.0f, 0.06f, 0.0f);
            fillColor(m_ioioWindow, Color.parseColor("#aa000000"));
            m_ioioText = (TextViewIF) m_chromeClient.m_viewFactory.getTextView("", -1.0f, -1.0f, "left,multiline,fillxy,touchthrough");
            m_ioioText.setHorizontallyScrolling(true);
            m_ioioWindow.addChildToScript(m_ioioText);
            m_chromeClient.m_viewFactory.addLayout(m_ioioWindow);
        } catch (Exception e) {
            Log.e(logTag, "Failed to create debug window", e);
        }
    }

    // Set visibility by id
    public static String getUIVisibility(View view) {
        // Reverses setUIVisibility: INVISIBLE gives "Hide", GONE gives "Gone", and anything else
        // gives "Show".
        return view.getVisibility() == View.INVISIBLE ? "Hide" : view.getVisibility() == View.GONE ? "Gone" : "Show";
    }

    /**
     * Reads the window flag by reflection; -1 comes back when the field is absent, and onCreate
     * then skips setting it.
     */
    private static int getHardwareAccelFlag() {
        int flag = -1;
        try {
            flag = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED").getInt(null);
        } catch (Exception ex) {
            Log.v(logTag, "HW Accell: Old device", ex);
        }
        return flag;
    }

    /**
     * The listener is created once, and on each resume it is enabled only when the sensor can
     * detect orientation.
     */
    private void startOrientationListener() {
        if (m_orient == null)
            m_orient = new ScreenOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        if (m_orient.canDetectOrientation())
            m_orient.enable();
    }

    /**
     * Null turns into "" so the JSON built in extractIntent never holds the word null as text.
     */
    private static String jsonSafe(String text) {
        return text == null ? "" : ExtensionUtils.escapeQuotedString(text);
    }

    // Text for a quoted argument in the code that runJs runs inside _Run("...")
    private static String jsArg(String text) {
        // Escaped twice, once for each quoted layer the text passes through: the _Run("...")
        // wrapper and the quoted argument inside it.
        return ExtensionUtils.escapeQuotedString(ExtensionUtils.escapeQuotedString(text));
    }

    /**
     * Keeps only the last path segment and rejects "", "." and ".."; "../x/report.pdf" gives
     * "report.pdf", and null or rejected input gives null.
     */
    private static String baseFileName(String name) {
        if (name == null)
            return null;
        String base = new File(name).getName();
        if (base.length() == 0 || base.equals(".") || base.equals(".."))
            return null;
        return base;
    }

    // Build a JSON description of the launch intent
    private void extractIntent(Intent intent) {
        // Produces text such as {"action":"...","type":"...","data":"...","extras":{"k":"v"}}.
        // Null fields become "", extras with null values are skipped, and the extras object is
        // left out when the intent has no bundle.
        Log.d(logTag, "--- Extracting Intent ---");
        m_intentData = "{";
        Log.d(logTag, "Action: " + intent.getAction());
        m_intentData = m_intentData + "\"action\":\"" + jsonSafe(intent.getAction()) + "\"";
        Log.d(logTag, "Type: " + intent.getType());
        m_intentData = m_intentData + ",\"type\":\"" + jsonSafe(intent.getType()) + "\"";
        Log.d(logTag, "Data: " + intent.getDataString());
        m_intentData = m_intentData + ",\"data\":\"" + jsonSafe(intent.getDataString()) + "\"";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            m_intentData = m_intentData + ",\"extras\":{";
            int count = 0;
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    String text = value.toString().replace("\"", "\\\"");
                    // The post-increment puts a comma before every entry except the first one
                    // written.
                    if (count++ > 0)
                        m_intentData = m_intentData + ",";
                    Log.d(logTag, "[" + key + " = " + text + "]");
                    m_intentData = m_intentData + "\"" + key + "\":\"" + jsonSafe(text) + "\"";
                }
            }
            m_intentData = m_intentData + "}";
        }
        m_intentData = m_intentData + "}";
        Log.d(logTag, m_intentData);
        Log.d(logTag, "-------------------------");
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Only joystick-class move events reach the per-device handler and latch m_joystickEvent;
        // every event still goes on to super.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
            JoystickHandler joystick = getJoystick(event);
            if (joystick != null) {
                joystick.onMotion(event);
                Log.d(logTag, "Joystick moved");
            }
            m_joystickEvent = true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // KEYCODE_VOLUME_UP becomes VOLUME_UP, the form of name that m_keyPassThru lists.
        String keyName = KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", "");
        if (m_keyCallback != null) {
            int action = event.getAction();
            // Active modifiers are joined with no separator, for example "ShiftCaps" when Shift is
            // held with Caps Lock on.
            String modifiers = new StringBuilder().append(event.isShiftPressed() ? "Shift" : "")
                    .append(event.isCtrlPressed() ? "Ctrl" : "").append(event.isAltPressed() ? "Alt" : "")
                    .append(event.isFunctionPressed() ? "Func" : "").append(event.isCapsLockOn() ? "Caps" : "")
                    .append(event.isNumLockOn() ? "Num" : "").append(event.isMetaPressed() ? "Meta" : "")
                    .append(event.isSymPressed() ? "Sym" : "").toString();
            // The script callback receives ("Down" or "Up", name, code, modifiers); other actions
            // are not reported, and the callback never stops dispatch.
            if (action == KeyEvent.ACTION_DOWN)
                runJs(m_keyCallback + "( \\\"Down\\\",\\\"" + keyName + "\\\"," + keyCode + ",\\\"" + modifiers + "\\\")");
            else if (action == KeyEvent.ACTION_UP)
                runJs(m_keyCallback + "( \\\"Up\\\",\\\"" + keyName + "\\\"," + keyCode + ",\\\"" + modifiers + "\\\")");
        }
        boolean handled;
        // Listed keys are claimed as handled and never reach the activity or its views.
        if (m_keyPassThru.contains("," + keyName + ",")) {
            handled = true;
        } else if (!m_joystickEvent) {
            handled = super.dispatchKeyEvent(event);
        } else {
            // After joystick motion has been seen, keys go to the device's handler first; a key it
            // consumes returns true here unless m_joystickPassThru lets it continue to super.
            JoystickHandler joystick = getJoystick(event);
            if (joystick != null) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (joystick.onKeyDown(event)) {
                            Log.d(logTag, "Joystick Key down");
                            if (!m_joystickPassThru)
                                return true;
                        }
                        break;
                    case KeyEvent.ACTION_UP:
                        if (joystick.onKeyUp(event)) {
                            Log.d(logTag, "Joystick Key up");
                            if (!m_joystickPassThru)
                                return true;
                        }
                        break;
                    default:
                        break;
                }
            }
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Request code 1 is the device picker, 55 is an in-app purchase and 99 is a string result;
        // codes 0 and 42 are ignored and any other goes to the chrome client's result handler.
        switch (requestCode) {
            case 0:
            case 42:
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The name passes through jsArg before being embedded in the call, but the
                    // address is used as received.
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    String name = jsArg(data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME));
                    if (m_deviceCallback != null)
                        runJs(m_deviceCallback + "(\\\"" + name + "\\\",\\\"" + address + "\\\")");
                }
                break;
            case 55: {
                Log.d(logTag, "Finished in-app purchase");
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                Log.d(logTag, "ResponseCode=" + responseCode);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (resultCode == RESULT_OK && responseCode == 0 && purchaseData != null) {
                    try {
                        JSONObject json = new JSONObject(purchaseData);
                        String productId = json.getString("productId");
                        // Purchase data without an orderId reports "12345"; a missing
                        // developerPayload or purchaseToken reports "".
                        String orderId = json.has("orderId") ? json.getString("orderId") : "12345";
                        String packageName = json.getString("packageName");
                        String payload = json.has("developerPayload") ? json.getString("developerPayload") : "";
                        String token = json.has("purchaseToken") ? json.getString("purchaseToken") : "";
                        if (m_productCallback != null)
                            runJs(m_productCallback + "(\\\"" + productId + "\\\",\\\"" + orderId + "\\\",\\\"" + token
                                    + "\\\",\\\"" + payload + "\\\",\\\"" + packageName + "\\\")");
                    } catch (JSONException e) {
                        Log.e(logTag, "Failed to parse purchase data", e);
                    }
                }
                break;
            }
            case 99:
                if (resultCode == RESULT_OK) {
                    String result = jsArg(data.getExtras().getString("string_result"));
                    if (m_resultCallback != null)
                        runJs(m_resultCallback + "(\\\"" + result + "\\\")");
                }
                break;
            default:
                if (m_chromeClient.m_resultHandler != null)
                    m_chromeClient.m_resultHandler.handleActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces the TRANSLUCENT format set in onCreate once the window is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed()");
        // The script is told first, even when back is disabled; since runJs posts, OnBack runs
        // only after this method has returned.
        runJs("if(typeof OnBack=='function') OnBack()");
        if (m_backEnabled) {
            // The host app (not server, not third party) just moves its task to the back and keeps
            // running. Otherwise the chrome client shuts down, the activity finishes and, unless
            // isChromium, the process is killed.
            if (!m_isServer && !AppConfig.isThirdParty) {
                moveTaskToBack(true);
            } else {
                m_chromeClient.shutdown();
                super.onBackPressed();
                if (!isChromium) {
                    Log.d(logTag, "Killing process");
                    System.runFinalization();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(logTag, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // Measurements are redone because width and height swap, and the menu is hidden because
        // its sizes belong to the old orientation. OnConfig fires after 100 ms once the app has
        // started; before that only m_configPending is set.
        initScreen(m_appContext);
        hideMenu();
        CamView.notifyConfigChanged();
        if (isHtmlApp)
            setSize(m_webView, 1.0f, 1.0f, "");
        if (m_chromeClient.m_appStarted)
            fireEvent("if(typeof OnConfig=='function') OnConfig()", 100);
        else
            m_configPending = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate()");
        // True only when both the brand and the manufacturer contain "chromium"; several exit
        // paths skip killing the process in that case.
        isChromium = Build.BRAND != null && Build.BRAND.contains("chromium") && Build.MANUFACTURER != null
                && Build.MANUFACTURER.contains("chromium");
        m_appContext = getApplicationContext();
        if (firstInstance == null)
            firstInstance = this;
        currentInstance = this;
        appName = FileUtils.getAppName(m_appContext);
        Log.d(logTag, "App name = " + appName);
        Log.d(logTag, "Deleting temp dir" + getFilesDir() + "/tmp");
        // The temporary directory is wiped on every creation, so files from an earlier run never
        // survive.
        FileUtils.deletePath(getFilesDir() + "/tmp", "");
        // A package name without the host prefix marks a third-party build, which changes the main
        // file, broadcasts, titles and back handling.
        if (getPackageName().indexOf("com.lanrino.androidscript") == -1)
            AppConfig.isThirdParty = true;
        // Third-party builds load their script from assets/user, named after the app.
        if (AppConfig.isThirdParty && !m_enableIOIO)
            m_appPath = "/assets/user/" + appName + ".js";
        if (getPackageName().indexOf("com.lanrino.droidscriptj") >= 0)
            isJBuild = true;
        if (!AppConfig.isThirdParty)
            FileUtils.fileExists("/sdcard/" + appName + "/tester", mainDir);
        // Lifts StrictMode thread checks on versions after Gingerbread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        super.onCreate(savedInstanceState);
        // Uncaught exceptions on any thread go to UncaughtExceptionLogger.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(this));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The flag is found by reflection; -1 means the field is absent and is only
                // logged.
                int flag = getHardwareAccelFlag();
                if (flag >= 0)
                    getWindow().setFlags(flag, flag);
                else
                    Log.e(logTag, "DS-Hardware acceleration flag is wrong: " + flag);
            }
        } catch (Exception e) {
            Log.e(logTag, "Could not activate Hardware acceleration!", e);
        }
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        // The server listens for "<appName>_AppCmd" and every other case listens for
        // "<appName>_IdeCmd".
        if (!AppConfig.isThirdParty || isJBuild) {
            if (m_isServer) {
                Log.d(logTag, "Registering for broadcasts from IDE: " + appName + "_AppCmd");
                IntentFilter filter = new IntentFilter(appName + "_AppCmd");
                registerReceiver(m_appReceiver, filter);
            } else {
                Log.d(logTag, "Registering for broadcasts from Apps: " + appName + "_IdeCmd");
                IntentFilter filter = new IntentFilter(appName + "_IdeCmd");
                registerReceiver(m_ideReceiver, filter);
            }
        }
        m_layout = new ScriptFrameLayout(this, this);
        m_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
        m_layout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
        m_webView = new WebView(this);
        // The WebView starts at zero size inside absolute-layout params; HTML apps stretch it to
        // the full view later with setSize.
        m_webView.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        m_webView.setBackgroundColor(Color.TRANSPARENT);
        m_layout.addView(m_webView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(m_layout, params);
        // Runs after setContentView and before the HTML-app setSize below, which needs viewWidth
        // and viewHeight.
        initScreen(m_appContext);
        WebSettings settings = m_webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        m_webView.clearHistory();
        m_webView.clearFormData();
        m_webView.clearCache(true);
        // The chrome client is linked back to this activity as both activity and event listener
        // before initialize is called.
        m_chromeClient = new AppConfig();
        m_chromeClient.m_activity = this;
        m_chromeClient.m_eventListener = this;
        m_webView.setWebChromeClient(m_chromeClient);
        m_webView.setWebViewClient(new ScriptWebViewClient(this));
        try {
            // Looked up by reflection; on WebViews without evaluateJavascript the field stays null
            // and fireEvent uses the posted-task path.
            m_evaluateJavascript = m_webView.getClass().getMethod("evaluateJavascript", String.class, ValueCallback.class);
        } catch (Exception e) {
            Log.d(logTag, "WARNING: evaluateJavascript not available");
        }
        try {
            if (m_isServer && !AppConfig.isThirdParty)
                WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class).invoke(null, true);
        } catch (Exception e) {
            Log.d(logTag, "Failed to enable remote debug");
        }
        m_chromeClient.initialize(this, this, null, m_webView);
        if (fullVersion) {
            // The project holds no public key: the checker cannot be made, and that is a refusal.
            try {
                m_licenseChecker = new LicenseChecker(this, new Policy(), "");
                m_licenseChecker.init(new ScriptStatusListener(m_chromeClient));
            } catch (IllegalArgumentException e) {
                showDialog(0);
            }
        }
        // createInstance must come before CookieSyncManager.getInstance, which onPause calls and
        // which throws until an instance exists.
        CookieSyncManager.createInstance(m_appContext);
        CookieManager.getInstance().setAcceptCookie(true);
        if (m_options != null) {
            if (m_options.indexOf("debug") >= 0)
                m_chromeClient.m_viewFactory.traceEnabled = true;
            if (m_options.indexOf("remote") >= 0)
                m_chromeClient.m_viewFactory.verbose = true;
            if (m_options.indexOf("SmartWatch1") >= 0)
                m_watchMode = 1;
        }
        m_jsObject = new JsObject(this);
        // Page scripts reach JsObject's drawing methods through the global name "_gfx".
        m_webView.addJavascriptInterface(m_jsObject, "_gfx");

        // Detect first start after an update
        float version = FileUtils.getPref(m_appContext, "Version", 0.0f, appName + ".Sys");
        // An update is detected by comparing the stored version with AppConfig.appVersion, and
        // server mode never counts as new. The version is saved right away, so only the first
        // start counts; a new version recopies the plugins from assets into the private Plugins
        // directory.
        boolean isNewVersion = version < AppConfig.appVersion && !m_isServer;
        FileUtils.setPref(m_appContext, "Version", AppConfig.appVersion, appName + ".Sys");
        AppConfig.isNewVersion = isNewVersion;
        Log.d(logTag, "New Version = " + AppConfig.isNewVersion);
        if (AppConfig.isNewVersion) {
            String pluginDir = m_appContext.getDir("Plugins", Context.MODE_PRIVATE).getAbsolutePath();
            FileUtils.copyAssets(getAssets(), "plugins", pluginDir, true, false, "");
        }
        // Library scripts for a script app; bws.js is added for the head, followed by the main
        // script tag.
        String scripts = new StringBuilder()
                .append("<script language='JavaScript' src='file:///android_asset/app.js'></script>")
                .append("<script language='JavaScript' src='file:///android_asset/nxt.js'></script>").toString()
                + "<script language='JavaScript' src='file:///android_asset/tabs.js'></script>";
        String headers = scripts + "<script language='JavaScript' src='file:///android_asset/bws.js'></script>";
        // Defaults to "/assets/<appName>.js" unless m_appPath was already set, for example by the
        // third-party branch above.
        String mainFile = "/assets/" + appName + ".js";
        if (m_appPath != null)
            mainFile = m_appPath;
        m_appPath = mainFile;
        m_chromeClient.m_mainFile = mainFile;
        String mainTitle = mainFile.substring(mainFile.lastIndexOf("/") + 1);
        // Directory of the main file, with /assets/ mapped to the WebView's /android_asset/ path;
        // "/assets/user/Demo.js" gives "/android_asset/user/".
        mainDir = mainFile.replace(mainTitle, "").replace("/assets/", "/android_asset/");
        Log.d(logTag, "Main dir = " + mainDir);
        // Third-party builds use appName as the title; otherwise the file name loses its
        // extension, so "Demo.js" gives "Demo".
        if (AppConfig.isThirdParty)
            m_appTitle = appName;
        else
            m_appTitle = mainTitle.substring(0, mainTitle.lastIndexOf("."));
        // An .html file with the title's name in mainDir switches the app into HTML mode, and the
        // file names follow suit.
        if (FileUtils.assetExists(getAssets(), m_appTitle + ".html", mainDir)) {
            Log.d(logTag, "HTML App detected");
            isHtmlApp = true;
            mainFile = mainFile.replace(".js", ".html");
            mainTitle = mainTitle.replace(".js", ".html");
            m_appTitle = m_appTitle.replace(".js", ".html");
        }
        Log.d(logTag, "Main file = " + mainFile);
        Log.d(logTag, "Main title = " + mainTitle);
        Log.d(logTag, "App title = " + m_appTitle);
        if (m_isServer)
            FileUtils.setPref(m_appContext, "_CurApp", m_appTitle, "spremote");
        if (m_isServer || AppConfig.isThirdParty)
            FileUtils.setPref(m_appContext, "_CurFile", m_appPath, "spremote");
        prefsFile = mainTitle;
        Log.d(logTag, "Prefs file = " + prefsFile);
        String baseUrl = ("file://" + mainFile.replace(mainTitle, "")).replace("/assets/", "/android_asset/");
        Log.d(logTag, "Main base=" + baseUrl + " Main title=" + mainTitle);
        // Absolute paths outside assets must exist. A missing SmartWatch script falls back to the
        // bundled sample; any other missing file shows an error, falls back to "<appName>.js" and
        // drops server mode. A relative main file is used as given.
        if (mainFile.startsWith("/")) {
            if (!mainFile.startsWith("/assets") && !FileUtils.fileExists(mainFile, "")) {
                Log.d(logTag, "Main file does not exist " + mainFile);
                if (mainFile.indexOf("SmartWatch") >= 0) {
                    m_appPath = "/assets/samples/SmartWatch";
                    mainTitle = "SmartWatch.js";
                } else {
                    fireCall("Cannot find " + mainFile, "Error");
                    mainTitle = appName + ".js";
                    m_isServer = false;
                }
            }
        } else {
            mainTitle = mainFile;
        }
        Log.d(logTag, "Main file = " + mainTitle);
        // Third-party builds refer to the script with spaces turned into underscores.
        String head = headers + "<script language='JavaScript' src='"
                + (AppConfig.isThirdParty ? mainTitle.replace(" ", "_") : mainTitle) + "'></script>";
        // The generated body calls _Run('OnCreate(isNewVersion,trace)') on load, for example
        // OnCreate(true,false) on the first start after an update with tracing off.
        String body = new StringBuilder("<body onLoad=\"_Run('OnCreate(").append(isNewVersion ? "true" : "false").append(",")
                .append(m_chromeClient.m_viewFactory.traceEnabled ? "true" : "false").append(")')\"></body>").toString();
        if (isHtmlApp) {
            setSize(m_webView, 1.0f, 1.0f, "");
            String htmlName = AppConfig.isThirdParty ? m_appTitle.replace(" ", "_") : m_appTitle;
            if (m_chromeClient.m_viewFactory.traceEnabled)
                createDebugWindow();
            m_webView.loadUrl("file://" + mainDir + htmlName + ".html");
        } else {
            // Loading with baseUrl lets the page's relative script references find the app's own
            // folder.
            m_webView.loadDataWithBaseURL(baseUrl, "<html><head>" + head + "</head>" + body + "</html>", "text/html", "UTF-8", null);
        }
        // The launch intent is processed the same way as later ones, filling the share lists and
        // m_intentData.
        onNewIntent(getIntent());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 33 is a cancelable indeterminate "searching..." spinner, and id 0 is the unlicensed
        // dialog with buy and quit buttons that cannot be dismissed; other ids go to super.
        if (id == 33) {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage("searching...");
            progress.setIndeterminate(true);
            progress.setCancelable(true);
        } else {
            dialog = id == 0
                    ? new AlertDialog.Builder(this)
                    .setTitle(com.lanrino.androidscriptfree.R.string.unlicensed_dialog_title)
                    .setMessage(com.lanrino.androidscriptfree.R.string.unlicensed_dialog_body)
                    .setCancelable(false)
                    .setPositiveButton(com.lanrino.androidscriptfree.R.string.buy_button, new BuyDialogListener(this))
                    .setNegativeButton(com.lanrino.androidscriptfree.R.string.quit_button, new ExitDialogListener(this))
                    .create() : super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy()");
        // Unless isChromium, the chrome client is shut down and the process is killed after
        // super.onDestroy, so nothing outlives this activity.
        if (!isChromium)
            m_chromeClient.shutdown();
        super.onDestroy();
        if (!isChromium) {
            Log.d(logTag, "Killing process");
            System.runFinalization();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // MENU key down toggles the overlay: it is built when absent and items exist, otherwise
        // hidden; the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (m_menuWindow == null && m_menuItems.size() > 0) createMenuOverlay();
            else hideMenu();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Key up calls the script's OnMenu with no argument and plays the rise animation on an
            // overlay built on key down.
            runJs("if(typeof OnMenu=='function') OnMenu()");
            if (m_menuWindow != null)
                m_menuWindow.dispatchCallback("ScaleFromBottom", null, 0);
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(logTag, "*** Got intent ***");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Alarm intents carry a callback name and id from NewActivity's extras.
            m_alarmCallback = extras.getString(NewActivity.EXTRA_APP_ALARM);
            m_alarmId = extras.getInt(NewActivity.EXTRA_APP_ALARM_ID);
            if (m_alarmCallback != null) {
                Log.d(logTag, "Alarm callback = " + m_alarmCallback + " id=" + m_alarmId);
                // Before the app has started, an alarm intent stops here, leaving the share lists
                // and the intent JSON from earlier untouched. Once it has started, the callback is
                // called after 250 ms, for example tick(3).
                if (!m_chromeClient.m_appStarted)
                    return;
                // The callback is a function's name (App.setAlarm's); other text an intent brings isn't run
                if (m_alarmCallback.matches("[\\w$]+"))
                    fireEventDelayed(m_alarmCallback + "(" + m_alarmId + ")", true);
            }
            m_startData = extras.getString(NewActivity.EXTRA_APP_INTENT_ID);
        }
        // The lists are cleared so each intent replaces the share data of the one before.
        m_shareUri.clear();
        m_shareText.clear();
        m_intentData = "";
        m_hasData = false;
        String action = intent.getAction();
        String type = intent.getType();
        String dataString = intent.getDataString();
        extractIntent(intent);
        m_hasData = true;
        if (intent != null) {
            // For SEND, text types add EXTRA_TEXT, and a stream extra is added for any type.
            if (action != null && action.equals("android.intent.action.SEND")) {
                if (type != null) {
                    Log.d(logTag, "Launched by 'Share via' menu type=" + type);
                    if (type.startsWith("text/")) {
                        String sharedText = intent.getStringExtra("android.intent.extra.TEXT");
                        Log.d(logTag, "Shared text: " + sharedText);
                        if (sharedText != null) {
                            m_shareText.add(sharedText);
                            m_hasData = true;
                        }
                    }
                    Uri streamUri = intent.getParcelableExtra("android.intent.extra.STREAM");
                    Log.d(logTag, "Shared file uri: " + streamUri);
                    if (streamUri != null) {
                        m_shareUri.add(streamUri);
                        m_hasData = true;
                    }
                }
            } else if (action != null && action.equals("android.intent.action.VIEW")) {
                Log.d(logTag, "Launched by file 'View' type=" + type);
                if (type != null && type.startsWith("text/")) {
                    String sharedText = intent.getStringExtra("android.intent.extra.TEXT");
                    Log.d(logTag, "Shared text: " + sharedText);
                    if (sharedText != null) {
                        m_shareText.add(sharedText);
                        m_hasData = true;
                    }
                }
                // Content URIs are copied into the private tmp directory under the base of their
                // display name, with "download.spk" as the fallback. Any failure is logged and
                // adds nothing.
                if (intent.getScheme() != null && intent.getScheme().equals("content")) {
                    try {
                        Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex("_display_name");
                        String displayName;
                        if (columnIndex >= 0)
                            displayName = cursor.getString(columnIndex);
                        else
                            displayName = null;
                        Log.d(logTag, "Attachment name: " + displayName);
                        String baseName = baseFileName(displayName);
                        String fileName = baseName == null ? "download.spk" : baseName;
                        Log.d(logTag, "Downloading temp file...");
                        String tempFile = m_appContext.getDir("tmp", Context.MODE_PRIVATE).getAbsolutePath() + "/" + fileName;
                        InputStream stream = getContentResolver().openInputStream(intent.getData());
                        FileUtils.saveStream(stream, tempFile);
                        stream.close();
                        Log.d(logTag, "Shared file uri: " + tempFile);
                        m_shareUri.add(Uri.parse(tempFile));
                        m_hasData = true;
                    } catch (Exception e) {
                        Log.e(logTag, "Failed to download shared file", e);
                    }
                }
                // A file: data URI is kept as is; otherwise a stream extra is used if present.
                if (dataString != null && dataString.startsWith("file:")) {
                    Log.d(logTag, "Shared file: " + dataString);
                    m_shareUri.add(Uri.parse(dataString));
                    m_hasData = true;
                } else {
                    Uri streamUri = intent.getParcelableExtra("android.intent.extra.STREAM");
                    Log.d(logTag, "Shared file uri: " + streamUri);
                    if (streamUri != null) {
                        m_shareUri.add(streamUri);
                        m_hasData = true;
                    }
                }
            } else if (action != null && action.equals("android.intent.action.SEND_MULTIPLE")) {
                Log.d(logTag, "Launched by 'Share via' menu (multiple)");
                ArrayList<Uri> streamUris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                // SEND_MULTIPLE replaces the whole URI list, and nothing changes when the extra is
                // missing.
                if (streamUris != null)
                    m_shareUri = streamUris;
            }
        }
        Log.d(logTag, "forwarded m_appIntent = " + m_appIntent);
        // A non-empty m_appIntent takes the place of the JSON just extracted.
        if (m_appIntent != null && !m_appIntent.equals(""))
            m_intentData = m_appIntent;
        // OnData(false) is fired 250 ms later, and only in debug mode.
        if (m_hasData && m_chromeClient.m_debugMode)
            fireEventDelayed("if(typeof OnData=='function') OnData(false)", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Title quotes are escaped for the _Run wrapper; returning false lets normal menu handling
        // continue.
        runJs("OnMenu(\\\"" + item.getTitle() + "\\\")");
        return false;
    }

    @Override
    protected void onPause() {
        Log.d(logTag, "onPause()");
        super.onPause();
        // Cookies are flushed to storage before the script hears OnPause.
        CookieSyncManager.getInstance().sync();
        runJs("if(typeof OnPause=='function') OnPause()");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false means the platform options menu never opens, so the MENU key relies on
        // the script overlay.
        return false;
    }

    @Override
    protected void onRestart() {
        Log.d(logTag, "onRestart()");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d(logTag, "onResume()");
        super.onResume();
        // The first resume comes straight after onCreate, so OnResume is fired only on later
        // resumes.
        if (!m_firstResume)
            runJs("if(typeof OnResume=='function') OnResume()");
        m_firstResume = false;
        startOrientationListener();
    }

    @Override
    protected void onStart() {
        Log.d(logTag, "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(logTag, "onStop()");
        super.onStop();
    }

}
