/*
 * Drives the script host activity under Robolectric through ScriptPage. Commands are sent as a
 * script would send them, as a target and arguments separated by form-feed characters, and the
 * calls the activity issues back are compared through page.sent. Most tests begin from started(),
 * which delivers _Start and clears the record, so only calls caused by the step under test are
 * compared. The tests cover lifecycle and back handling, the menu and key routing, gamepad input,
 * shared intents, alarms, activity results, the debug log, child screens and screen measurements.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.ConsoleMessage;

import com.lanrino.ioioscript.AlarmReceiver;
import com.lanrino.ioioscript.ChromeActivity;
import com.lanrino.ioioscript.DeviceListActivity;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListIF;
import com.lanrino.ioioscript.NewActivity;
import com.lanrino.ioioscript.ScriptEng;
import com.lanrino.ioioscript.UserActivity;
import com.lanrino.melravio.ScriptService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import unnamed.AppConfig;
import unnamed.ScreenOrientationListener;

@RunWith(RobolectricTestRunner.class)
public class AppScreenTest {
    /**
     * Used to call lifecycle methods directly on the activity, as the system would.
     */
    private final Instrumentation in = android.app.ActivityThread.currentActivityThread().getInstrumentation();

    /**
     * Builds an expected call in the form page.sent records it, so run("Ping()") gives
     * _Run("Ping()").
     */
    private static String run(String js) {
        return "_Run(\"" + js + "\")";
    }

    private static ScriptPage started() {
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        page.send("_Start");
        page.sent.clear();
        return page;
    }

    @Test
    public void lifecycleEventsReachTheScriptOnlyOnceStartedAndBackHonoursBackEnabled() throws Exception {
        // The record is cleared before _Start, so the pause that follows is checked on its own: it
        // must produce no script call.
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        page.sent.clear();
        in.callActivityOnPause(page.activity);
        page.idle();
        assertEquals("[]", page.sent.toString());

        page.send("_Start");
        in.callActivityOnResume(page.activity);
        in.callActivityOnPause(page.activity);
        page.activity.onOptionsItemSelected(new RoboMenuItem(page.activity).setTitle("Settings"));
        // With run-in-background false, back leaves the task in place; with true, back moves the
        // task to the back. OnBack is sent in both cases, which is why back appears twice in the
        // expected list.
        page.send("App.setRunInBackground\ffalse");
        page.activity.onBackPressed();
        page.idle();
        assertFalse(shadowOf(page.activity).isTaskMovedToBack());
        page.send("App.setRunInBackground\ftrue");
        page.activity.onBackPressed();
        page.idle();
        assertTrue(shadowOf(page.activity).isTaskMovedToBack());
        String back = run("if(typeof OnBack=='function') OnBack()");
        // The expected order follows the steps above: OnResume, OnPause, OnMenu with the item's
        // title, and then one OnBack for each back press.
        assertEquals("[" + run("if(typeof OnResume=='function') OnResume()") + ", "
                + run("if(typeof OnPause=='function') OnPause()") + ", " + run("OnMenu(\\\"Settings\\\")") + ", "
                + back + ", " + back + "]", page.sent.toString());

        // The first check confirms the process is still alive, so the later check shows that the
        // kill comes from the child NewActivity's back press.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ScriptPage child = ScriptPage.launch(new Intent(page.activity, NewActivity.class));
        child.activity.onBackPressed();
        assertTrue(child.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void menuKeyBuildsTheScriptsMenuAndATapSendsOnMenu() {
        ScriptPage page = started();
        // When no item lists are set, the menu key opens no menu window.
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNull(page.activity.m_menuWindow);

        // The list gets one row for each comma-separated item, so it has two rows here.
        page.send("App.setItemLists\fOpen,Save:save.png\f");
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        page.idle();
        ListIF list = (ListIF) page.activity.m_menuWindow.getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping row 1 closes the window and sends OnMenu with only the name before the colon,
        // "Save". It follows the bare OnMenu hook that was sent when the menu opened.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        page.idle();
        assertNull(page.activity.m_menuWindow);
        assertEquals("[" + run("if(typeof OnMenu=='function') OnMenu()") + ", " + run("OnMenu(\\\"Save\\\")") + "]",
                page.sent.toString());
    }

    @Test
    public void keysReachTheKeyCallbackAndPassThroughKeysAreSwallowed() {
        ScriptPage page = started();
        page.activity.m_keyCallback = "OnKey";
        // The menu key is named through name(), so the list matches both on a device and under
        // Robolectric.
        page.activity.setKeyPassThrough("VOLUME_UP, " + name(KeyEvent.KEYCODE_MENU));
        page.send("App.setItemLists\fOpen\f");
        // OnKey receives the direction, key name, key code and modifier names: shift gives
        // "Shift", and no modifier gives an empty string.
        page.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON));
        // A pass-through key still reaches OnKey, but dispatch returns true and no menu opens,
        // even though items are set.
        assertTrue(page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        page.idle();
        assertNull(page.activity.m_menuWindow);
        assertEquals("[" + run("OnKey( \\\"Up\\\",\\\"" + name(KeyEvent.KEYCODE_A) + "\\\",29,\\\"Shift\\\")") + ", "
                + run("OnKey( \\\"Down\\\",\\\"" + name(KeyEvent.KEYCODE_MENU) + "\\\",82,\\\"\\\")") + "]", page.sent.toString());
    }

    @Test
    public void keyCallbackSetByTheScriptGetsTheKeys() {
        ScriptPage page = started();
        // Setting the field by name through a command has the same effect as assigning it
        // directly.
        page.send("App.m_keyCallback\fOnKey");
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        page.idle();
        assertEquals("[" + run("OnKey( \\\"Down\\\",\\\"" + name(KeyEvent.KEYCODE_A) + "\\\",29,\\\"\\\")") + "]", page.sent.toString());
    }

    /** The key's name as the system gives it ("A" on a device; Robolectric has no names and gives the code). */
    private static String name(int keyCode) {
        return KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", "");
    }

    @Test
    public void gamepadMotionAndButtonsAreReadByTheScript() {
        ScriptPage page = started();
        // A joystick device with one X axis ranging from -1 to 1.
        InputDevice pad = InputDeviceBuilder.newBuilder().setName("Pad").setSources(InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, 0, 0);
        move.setSource(InputDevice.SOURCE_JOYSTICK);
        shadowOf(move).setDevice(pad);
        page.activity.dispatchGenericMotionEvent(move);
        // Returning true shows that the activity consumes the gamepad A button.
        assertTrue(page.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0)));

        // Pads are read by index, and index 0 is the pad that sent input. Axes are read as
        // axis-<n> and buttons by name. A button reads 1.0 while pressed and 0.0 after release;
        // index 1, where no pad sent input, also reads 0.0.
        assertEquals("Pad", page.send("App.getStringProperty\f0"));
        assertEquals("0.5", page.send("App.getScriptFloat\f0\faxis-0"));
        assertEquals("1.0", page.send("App.getScriptFloat\f0\fA"));
        assertEquals("0.0", page.send("App.getScriptFloat\f1\fA"));
        page.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0));
        assertEquals("0.0", page.send("App.getScriptFloat\f0\fA"));
    }

    @Test
    public void sharedTextFilesAndIntentJsonAreKeptForTheScript() throws Exception {
        ScriptPage page = started();
        IOIOScript app = page.activity;
        // The text goes to slot 0 and slot 1 stays empty, while a file URI stream is reported as
        // its path.
        in.callActivityOnNewIntent(app, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "hello").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.txt")));
        assertEquals("hello", app.getSharedText(0));
        assertEquals("", app.getSharedText(1));
        assertEquals("/sdcard/a.txt", app.getSharedFiles());
        // The whole intent is also kept as JSON, holding the action and the extras.
        JSONObject json = new JSONObject(app.m_intentData);
        assertEquals(Intent.ACTION_SEND, json.getString("action"));
        assertEquals("hello", json.getJSONObject("extras").getString(Intent.EXTRA_TEXT));

        // A content URI is copied into the app's tmp dir under the provider's display name. The
        // "../" is dropped, so the copy ends up at tmp/notes.txt.
        Uri content = Uri.parse("content://mail/attachment/7");
        shadowOf(app.getContentResolver()).setCursor(content, new NameCursor("../notes.txt"));
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("data".getBytes()));
        in.callActivityOnNewIntent(app, new Intent(Intent.ACTION_VIEW, content));
        File copy = new File(app.getDir("tmp", 0), "notes.txt");
        assertEquals(copy.getPath(), app.getSharedFiles());
        assertEquals("data", new String(Files.readAllBytes(copy.toPath())));

        // SEND_MULTIPLE with no stream clears the file list; with two streams, their paths are
        // joined with a comma.
        in.callActivityOnNewIntent(app, new Intent(Intent.ACTION_SEND_MULTIPLE));
        assertEquals("", app.getSharedFiles());
        ArrayList<Uri> two = new ArrayList<>();
        two.add(Uri.parse("file:///sdcard/a.png"));
        two.add(Uri.parse("file:///sdcard/b.png"));
        in.callActivityOnNewIntent(app, new Intent(Intent.ACTION_SEND_MULTIPLE).putExtra(Intent.EXTRA_STREAM, two));
        assertEquals("/sdcard/a.png,/sdcard/b.png", app.getSharedFiles());
    }

    @Test
    public void appCommandsReachTheActivitysCallsAndFieldsAndAnUnknownTargetIsNamed() {
        ScriptPage page = started();
        in.callActivityOnNewIntent(page.activity, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals("hello", page.send("App.getSharedText\f0"));
        // Fields can be set by name, with "true" turned into a boolean.
        page.send("App.m_joystickPassThru\ftrue");
        assertTrue(page.activity.m_joystickPassThru);
        assertEquals("", page.send("App.getClipboardText"));
        // A call on an unknown object id is logged as the command followed by the exception, while
        // a call that succeeds, such as getClipboardText, logs nothing.
        page.send("_o999.show");
        assertTrue(ShadowLog.getLogsForTag(IOIOScript.logTag).stream()
                .anyMatch(log -> log.msg.equals("_o999.show: java.lang.IllegalArgumentException: No object _o999")));
        assertTrue(ShadowLog.getLogsForTag(IOIOScript.logTag).stream().noneMatch(log -> log.msg.startsWith("App.getClipboardText")));
    }

    @Test
    public void alarmSetByTheScriptFiresItsCallbackInTheRunningApp() {
        ScriptPage page = started();
        // The arguments are the action, alarm id, callback name, trigger time in milliseconds and
        // repeat interval, which is 0 here.
        page.send("App.setAlarm\fSet\f3\fOnAlarm\f" + (System.currentTimeMillis() + 60000) + "\f0");
        Context ctx = page.activity.getApplicationContext();
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The pending intent's saved intent is handed to the receiver, as the alarm would do. The
        // activity the receiver starts is fed back as a new intent, so the script gets OnAlarm
        // with id 3.
        new AlarmReceiver().onReceive(ctx, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        in.callActivityOnNewIntent(page.activity, shadowOf(page.activity).getNextStartedActivity());
        page.idle();
        assertEquals("[" + run("OnAlarm(3)") + "]", page.sent.toString());
    }

    @Test
    public void pickedDeviceAndListItemReachTheScriptAsGiven() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Pick.js");
        Files.write(file.toPath(), "function OnPick(a, b) { app.putData(b || 'item', a); }".getBytes());
        ScriptPage page = ScriptPage.run(AndroidScriptFree.class, file.getPath());
        // OnPick stores its first argument under its second, or under 'item' when there is no
        // second. The checks show that the device name is keyed by the address, and that quotes
        // and an apostrophe survive the trip into the script.
        page.activity.m_deviceCallback = page.activity.m_resultCallback = "OnPick";
        page.activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, "Ann's \"Car\"")
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:55"));
        page.activity.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("string_result", "Say \"hi\""));
        page.idle();
        assertEquals("Ann's \"Car\"", page.activity.m_properties.get("00:11:22:33:44:55"));
        assertEquals("Say \"hi\"", page.activity.m_properties.get("item"));
    }

    @Test
    public void debugWindowShowsTheScriptsLogLines() throws Exception {
        ScriptPage page = ScriptPage.launch(new Intent(RuntimeEnvironment.getApplication(), NewActivity.class)
                .putExtra(NewActivity.EXTRA_APP_FILE, script("Debug.js").getPath())
                .putExtra(NewActivity.EXTRA_APP_OPTIONS, "debug"), true);
        // Each console message is appended to the debug text view along with its source file and
        // line.
        page.activity.m_chromeClient.onConsoleMessage(new ConsoleMessage("hello", "Debug.js", 3, ConsoleMessage.MessageLevel.LOG));
        page.activity.m_chromeClient.onConsoleMessage(new ConsoleMessage("boom", "Debug.js", 4, ConsoleMessage.MessageLevel.ERROR));
        page.idle();
        assertEquals("hello ( Debug.js:3) )\nboom (Debug.js:4)\n", page.activity.m_ioioText.getText().toString());
    }

    @Test
    public void launchScreenStartsAChildThatReportsItsPidAndEndsOnHandleBack() throws Exception {
        // Resets the static instance left over from earlier tests before the parent starts.
        IOIOScript.firstInstance = null;
        ScriptPage parent = started();
        File file = script("Child.js");
        // The arguments are the script path, the options and the intent data as JSON. The "Debug"
        // option turns tracing on in the child, and the JSON reaches the child's m_intentData.
        parent.send("App.launchScreen\f" + file.getPath() + "\fDebug\f{\"a\":1}");
        Intent intent = shadowOf(parent.activity).getNextStartedActivity();
        assertEquals(NewActivity.class.getName(), intent.getComponent().getClassName());

        // The child starts under pid 4321, and the parent records that pid under PID.
        ShadowProcess.setPid(4321);
        ScriptPage child = ScriptPage.launch(intent);
        parent.idle();
        assertTrue(child.html(), child.html().contains("src='Child.js'"));
        assertTrue(child.activity.m_chromeClient.m_viewFactory.traceEnabled);
        assertEquals("{\"a\":1}", child.activity.m_intentData);
        assertEquals("4321", parent.activity.m_properties.get("PID"));

        // Exec forwards JavaScript to the child, which runs it through _SafeRun. handleBack then
        // finishes the child and kills its pid.
        parent.activity.runScript("Exec", "Ping()");
        child.idle();
        assertEquals("[javascript:_SafeRun(\"Ping()\")]", child.sent.toString());
        parent.send("App.handleBack");
        child.idle();
        assertTrue(child.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4321));
        shadowOf((ActivityManager) parent.activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("child", 4321, null)));
        parent.send("App.killProcess\f4321"); // returns though the process stays listed
    }

    @Test
    public void launchScreenPicksTheActivityByEditionAndParent() throws Exception {
        ScriptPage parent = started();
        // This call starts no activity.
        parent.send("App.launchScreen\fT.js\ftransparent\f");
        assertNull(shadowOf(parent.activity).getNextStartedActivity());

        parent.send("App.launchScreen\f" + script("Child.js").getPath() + "\f\f");
        ScriptPage child = ScriptPage.launch(shadowOf(parent.activity).getNextStartedActivity());
        // From a child, a bare file name is resolved against mainDir and opens UserActivity,
        // whereas the main activity opened NewActivity.
        child.send("App.launchScreen\fGrand.js\f\f");
        Intent grand = shadowOf(child.activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), grand.getComponent().getClassName());
        assertEquals(IOIOScript.mainDir + "Grand.js", grand.getStringExtra(NewActivity.EXTRA_APP_FILE));

        // With isChromium set, a screen launched from a service engine opens ChromeActivity. The
        // flag is reset in finally so later tests see false.
        IOIOScript.isChromium = true; // a service's script (no screen) on a Chromebook
        try {
            new ScriptEng(Robolectric.buildService(ScriptService.class).get(), "").app.launchScreen("Svc.js", "", "");
        } finally {
            IOIOScript.isChromium = false;
        }
        assertEquals(ChromeActivity.class.getName(), shadowOf(parent.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenHelpersMeasureTheDisplayAndTheOrientationListenerFeedsTheRotation() {
        ScriptPage page = started();
        // The view height is the screen height minus the status bar.
        assertEquals(IOIOScript.screenHeight - IOIOScript.statusBarHeight, IOIOScript.viewHeight);
        // Size fractions become pixels of the view width and height, truncated by the int cast.
        String bar = page.send("App.getSeekBar\f0.5\f0.25\f");
        View view = (View) AppConfig.viewRegistry.get(bar).value;
        assertEquals((int) (IOIOScript.viewWidth * 0.5f), view.getLayoutParams().width);
        assertEquals((int) (IOIOScript.viewHeight * 0.25f), view.getLayoutParams().height);

        // Raw degrees snap to the nearest quarter turn: 100 becomes 90, 250 becomes 270 and 10
        // becomes 0.
        ScreenOrientationListener listener = new ScreenOrientationListener(page.activity, page.activity, 3);
        int[][] cases = { { 180, 180 }, { 100, 90 }, { 250, 270 }, { 10, 0 } };
        for (int[] c : cases) {
            listener.onOrientationChanged(c[0]);
            assertEquals(c[1], page.activity.getRotationDegrees());
        }
        // Turning the display a quarter turn changes the name from Portrait to Landscape.
        assertEquals("Portrait", page.send("App.getOrientationName"));
        shadowOf(page.activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals("Landscape", page.send("App.getOrientationName"));
    }

    /**
     * Writes a minimal script with an empty OnStart into the app's files dir for the launch tests.
     */
    private static File script(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), "function OnStart() {}".getBytes());
        return file;
    }

    /** A content provider's answer: one row with the attachment's display name. */
    private static final class NameCursor extends BaseCursor {
        private final String name;

        NameCursor(String name) {
            this.name = name;
        }

        /**
         * Always true, so the cursor acts as a single row.
         */
        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            // Only the display-name column is found; any other column name gives -1. getString
            // returns the name whatever index it is given.
            return "_display_name".equals(column) ? 0 : -1;
        }

        @Override
        public String getString(int column) {
            return name;
        }
    }
}
