/*
 * Tests the watch extension end to end inside Robolectric: a helper plays the watch's host app by
 * starting the extension service and letting the phone side bind to it, while a ScriptPage plays
 * the phone script that sends commands. What the extension sends to the watch is read back from
 * the engine's sent intents, its images decoded; watch events are injected by calling the engine's
 * handlers, and the page's sent list shows the callbacks each one caused. A third test calls the
 * sensor smoother directly through reflection.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lanrino.ioioscript.SampleExtensionService;
import com.sonyericsson.extras.liveware.aef.registration.HostRegistrationProvider;
import com.sonyericsson.extras.liveware.aef.registration.Registration;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ExtensionsUris;
import unnamed.FileUtils;
import unnamed.SensorEvent2;
import unnamed.SensorHandle;
import unnamed.SmartWatchService;
import unnamed.TouchEvent;

@RunWith(RobolectricTestRunner.class)
public class SmartWatchTest {
    /** Plays the watch's host app: starts the extension service for a SmartWatch 2 and lets the phone bind to it. */
    private static SmartWatchService startExtension() {
        Application app = RuntimeEnvironment.getApplication();
        // The host package extra tells the extension which watch it serves; the service is created
        // and started before anything binds.
        Intent start = new Intent(app, SampleExtensionService.class).putExtra("hostAppPackageName", "com.sonymobile.smartconnect.smartwatch2");
        SampleExtensionService service = Robolectric.buildService(SampleExtensionService.class, start).create().startCommand(0, 1).get();
        // Registering the service's binder means a later bindService for this component gets this
        // same running service rather than a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SampleExtensionService.class), service.onBind(start));
        return service.engine;
    }

    /** What the extension sent to the host app, by action. */
    private static List<String> actions(SmartWatchService watch) {
        List<String> list = new ArrayList<>();
        for (Intent i : watch.sent)
            list.add(i.getAction().replace("com.sonyericsson.extras.aef.control.", ""));
        return list;
    }

    /** The image in the first command that the extension sent to the watch since `sent` was cleared. */
    private static Bitmap screen(SmartWatchService watch) {
        // Callers clear sent first, so index 0 is the command made by the step under test.
        byte[] data = watch.sent.get(0).getByteArrayExtra("data");
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void phoneScriptDrivesTheWatchThroughTheExtensionServiceAndGetsItsEvents() {
        SmartWatchService watch = startExtension();
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        page.send("_Start");
        page.send("App.getLayout\flinear\fsmartwatch");
        String sw = page.send("App.getDevice\fsw2");
        // Each handler is named On plus its event, so the expected callbacks below read OnShow,
        // OnHide and so on.
        for (String on : new String[] {"Show", "Hide", "Touch", "Swipe", "Back", "Menu"})
            page.send(sw + ".SetOn" + on + "\fOn" + on);
        String sensor = page.send(sw + ".CreateSensor\faccelerometer\f");
        page.send(sensor + ".setCallback\fOnAcc");
        page.send(sensor + ".start");
        page.send(sensor + ".start"); // started again: still one listening handle
        watch.sent.clear();
        page.send(sw + ".ShowMessage\fHello");
        page.send(sw + ".Vibrate\f100\f50\f2");
        page.send(sw + ".SetScreenState\fDim");
        page.send(sw + ".StopApp");
        // Each of the four commands sends one intent, in order.
        assertEquals("[DISPLAY_DATA, VIBRATE, SET_SCREEN_STATE, CLEAR_DISPLAY]", actions(watch).toString());
        // Of Vibrate's 100, 50 and 2, the first is the on-time; Dim is sent as screen state 1.
        assertEquals(100, watch.sent.get(1).getIntExtra("onDuration", 0));
        assertEquals(1, watch.sent.get(2).getIntExtra("state", -1));
        // the message is laid out on the whole screen, its text centred
        int right = 0;
        Bitmap message = screen(watch);
        // Counts pixels that are not black in columns 110 to 219, the right half of the
        // 220-pixel-wide screen, over all 176 rows; centred text puts some of its pixels there.
        for (int x = 110; x < 220; x++)
            for (int y = 0; y < 176; y++)
                right += message.getPixel(x, y) == Color.BLACK ? 0 : 1;
        assertTrue(right > 0);
        // a layout shown on the watch fills its screen
        String red = page.send("App.getLayout\flinear\f");
        page.send(red + ".setBackgroundColor\f" + Color.RED);
        watch.sent.clear();
        page.send(sw + ".ShowImage\f" + red + "\f0\f0");
        // (200,150) lies near the bottom-right corner, so red there shows the layout stretched
        // over the screen.
        assertEquals(Color.RED, screen(watch).getPixel(200, 150));

        watch.sent.clear();
        page.sent.clear();
        // The expected list maps these calls in order: resume to OnShow, pause to OnHide, touch
        // action 0 to 'Down' at 11,22, swipe 3 to "Right", onKey with 7 to OnBack and with 8 to
        // OnMenu.
        watch.onResume();
        watch.onPause();
        watch.onTouch(new TouchEvent(0, 11, 22));
        watch.onSwipe(3);
        watch.onKey(1, 7);
        watch.onKey(1, 8);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
        // The accelerometer event goes to the listener of the handle registered last; x and y
        // reach the page negated, z unchanged, and with dots despite the German locale.
        SensorHandle.registered.get(SensorHandle.registered.size() - 1).listener.onSensorEvent(new SensorEvent2(new float[] {1, 2, 3}));
        Locale.setDefault(locale);
        // The handlers post their page calls to the main looper, so idle runs them before the
        // checks.
        page.idle();
        // Of all these events only one reaches the watch as a command, a DISPLAY_DATA.
        assertEquals("[DISPLAY_DATA]", actions(watch).toString());
        assertEquals("[_Run(\"OnShow()\"), _Run(\"OnHide()\"), _Run(\"OnTouch('Down',11,22)\"), _Run(\"OnSwipe(\\\"Right\\\")\"),"
                + " _Run(\"OnBack()\"), _Run(\"OnMenu()\"), _Run(\"OnAcc({x:-1.0,y:-2.0,z:3.0})\")]", page.sent.toString());
        page.send(sensor + ".stop");
        // One stop empties the registry, so the double start above kept a single handle.
        assertTrue(SensorHandle.registered.isEmpty());
    }

    @Test
    public void watchExtensionRegistersAndItsScriptDrawsTheScreenAndGetsTouchesOnItsImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installs the registration provider under its authority so the extension can write its
        // registration rows when started.
        Robolectric.setupContentProvider(HostRegistrationProvider.class, Registration.a.getAuthority());
        SmartWatchService watch = startExtension();
        // Looks up the extension's own row by its package name.
        Cursor row = app.getContentResolver().query(ExtensionsUris.extensionsUri, null, "packageName = ?", new String[] {app.getPackageName()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(SampleExtensionService.class.getName(), row.getString(row.getColumnIndex("extension_key")));
        // Starting the registered configuration activity makes it broadcast its process id, with
        // Type SetData and Msg PID,<pid>.
        ScriptPage.launch(new Intent().setClassName(app, row.getString(row.getColumnIndex("configurationActivity"))));
        Intent ide = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("SetData PID," + android.os.Process.myPid(), ide.getStringExtra("Type") + " " + ide.getStringExtra("Msg"));

        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        page.send("_Start");
        File png = new File(app.getFilesDir(), "blue.png");
        // A 20 by 10 blue PNG on disk, loaded later by createImage from its path.
        Bitmap blue = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String sw = page.send("App.getDevice\fsony");
        page.send(sw + ".SetOnStart\fOnStart");
        page.send(sw + ".SetOnBroadcast\fOnBroadcast");
        String lay = page.send(sw + ".CreateLayout\flinear\fvertical");
        String txt = page.send(sw + ".CreateText\fHello\f1\f0.5\f");
        String img = page.send(sw + ".createImage\f" + png + "\f0.5\f0.5\f\f0\f0");
        page.send(lay + ".addView\f" + txt);
        page.send(lay + ".addView\f" + img);
        page.send(sw + ".AddLayout\f" + lay);
        page.send(img + ".setCaption\fOnImage");
        page.send(img + ".setImageName\fblue");
        page.send(img + ".setPaintColor\f" + Color.RED);
        page.send(img + ".drawRect\f0\f0\f0.5\f1");
        watch.sent.clear();
        page.send(sw + ".renderLayout");
        byte[] data = watch.sent.get(0).getByteArrayExtra("data");
        Bitmap screen = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(220, screen.getWidth());
        // The vertical layout puts the text above the image, and the red rectangle covers the
        // image's left half; at row 120, x 20 falls in the red, x 100 in the blue and x 150 right
        // of the image, on black.
        assertEquals(Color.RED, screen.getPixel(20, 120));
        assertEquals(Color.BLUE, screen.getPixel(100, 120));
        assertEquals(Color.BLACK, screen.getPixel(150, 120));
        // a layout shown at once fills the watch's screen too
        String green = page.send(sw + ".CreateLayout\flinear\fvertical");
        page.send(green + ".setBackgroundColor\f" + Color.GREEN);
        watch.sent.clear();
        page.send(sw + ".ShowImage\f" + green + "\f0\f0");
        assertEquals(Color.GREEN, screen(watch).getPixel(150, 120));

        page.sent.clear();
        watch.onStart();
        // A touch at (55,132) is reported in the image's own terms, 0.5,0.5 and its name "blue",
        // which fits an image box of x 0–110 and y 88–176: 55/110 and (132−88)/88.
        watch.onTouch(new TouchEvent(0, 55, 132));
        // x 200 is outside the image, so this touch gives no callback.
        watch.onTouch(new TouchEvent(0, 200, 132));
        // The action is the app name plus _SWA; its Type and Msg extras become OnBroadcast's two
        // arguments.
        page.activity.sendBroadcast(new Intent(FileUtils.getAppName(app) + "_SWA").putExtra("Type", "Hi").putExtra("Msg", "there"));
        page.idle();
        assertEquals("[_Run(\"OnStart()\"), _Run(\"OnImage('Down',0.5,0.5,\\\"blue\\\")\"), _Run(\"OnBroadcast(\\\"Hi\\\",\\\"there\\\")\")]",
                page.sent.toString());
    }

    @Test
    public void sensorSmootherDropsTheHighestAndLowestOfAllNegativeWindows() throws Exception {
        Constructor<?> make = Class.forName("unnamed.SensorSmoother").getDeclaredConstructor(SmartWatchService.class, int.class);
        make.setAccessible(true);
        // The smoother is built with a null service and a window of 5, then smooth is called once
        // per reading.
        Object smoother = make.newInstance(null, 5);
        Method smooth = smoother.getClass().getMethod("smooth", float[].class);
        smooth.setAccessible(true);
        float[] mean = null;
        for (int i = 1; i <= 5; i++)
            mean = (float[]) smooth.invoke(smoother, (Object) new float[] {-i, i, -10 * i});
        // Traced for x: readings -1 to -5, dropping -1 and -5 leaves -2, -3, -4, whose mean is -3;
        // y gives 3 and z -30 the same way.
        assertArrayEquals(new float[] {-3, 3, -30}, mean, 1e-5f);
    }
}
