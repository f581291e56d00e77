/*
 * Checks the background side of the host: a script service with its own engine, its message link
 * to screen clients, alarms, start at boot and script notifications. Tests reach the service
 * engine's WebView by reflection, both to see what page it loads and to push commands in the way
 * its script's prompt channel does. Clients bind through the binder the service returns from
 * onBind, which each test registers with the shadow application before creating the client socket.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IMessenger;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.lanrino.ioioscript.AlarmReceiver;
import com.lanrino.ioioscript.NewActivity;
import com.lanrino.melravio.ScriptService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Explicit component intent used to build the service and to check started, stopped and bound
     * services.
     */
    private final Intent serviceIntent = new Intent().setClassName(app.getPackageName(), ScriptService.class.getName());

    private static ScriptPage started() {
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        page.send("_Start");
        page.sent.clear();
        return page;
    }

    /** The service engine's (private) WebView, where the service script's JavaScript goes. */
    private static WebView engineView(ScriptService service) throws Exception {
        // Reads two private fields by name, so these helpers depend on the fields engine and
        // m_webView keeping those names.
        Field engine = ScriptService.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Object eng = engine.get(service);
        Field view = eng.getClass().getDeclaredField("m_webView");
        view.setAccessible(true);
        return (WebView) view.get(eng);
    }

    /** Sends a command through the service engine's own command channel, as Service.js would. */
    private static String sendToService(ScriptService service, String cmd) throws Exception {
        WebView view = engineView(service);
        JsPromptResult result = new JsPromptResult(r -> { });
        // The chrome client's onJsPrompt is the command channel: the prompt message carries the
        // command and the result carries the reply.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "", "#", cmd, result);
        return result.getStringResult();
    }

    @Test
    public void serviceScriptGetsClientCommandsAndItsMessagesReachTheClient() throws Exception {
        ScriptPage page = started();
        page.send("App.startServiceByName\f" + app.getPackageName() + "\f" + ScriptService.class.getName());
        assertEquals(serviceIntent.getComponent(), shadowOf(app).getNextStartedService().getComponent());
        ServiceController<ScriptService> controller = Robolectric.buildService(ScriptService.class, serviceIntent).create();
        ScriptService service = controller.get();
        WebView engine = engineView(service);
        // With no saved app, the engine loads a page that includes Service.js, using the bundled
        // user assets as its base URL.
        assertEquals("file:///android_asset/user/", shadowOf(engine).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(engine).getLastLoadDataWithBaseURL().data.contains("src='Service.js'"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                serviceIntent.getComponent(), service.onBind(serviceIntent));

        // Creating a client socket with OnConnect as its callback starts the service and registers
        // exactly one client.
        String client = page.send("App.getNetworkSocket\fthis\fthis\f\fOnConnect");
        assertEquals(serviceIntent.getComponent(), shadowOf(app).getNextStartedService().getComponent());
        assertEquals(1, service.clients.size());
        page.send(client + ".setMessageCallback\fOnMsg");
        page.send(client + ".sendCommand\fsay \"hi\"");
        // The command reaches the service script's OnMessage base64-encoded and decoded with atob,
        // so the quotes inside it survive.
        assertEquals("javascript:_Run(\"if(typeof OnMessage=='function') OnMessage(atob(\\\"c2F5ICJoaSI=\\\"))\")",
                shadowOf(engine).getLastLoadedUrl());
        page.send("App.notifyService\fdone");
        // notifyService reaches the client as OnMsg, after the earlier OnConnect call.
        assertEquals("[_Run(\"OnConnect()\"), _Run(\"OnMsg(atob(\\\"ZG9uZQ==\\\"))\")]", page.sent.toString());

        page.send("App.stopBackgroundService");
        assertEquals(serviceIntent.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        controller.destroy();
        page.send(client + ".stopService"); // the app's objects outlive the service's engine
        assertEquals(serviceIntent.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void deadClientsAreDroppedAndTheOthersStillGetTheMessage() throws Exception {
        ScriptPage page = started();
        ScriptService service = Robolectric.buildService(ScriptService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                serviceIntent.getComponent(), service.onBind(serviceIntent));
        page.send(page.send("App.getNetworkSocket\fthis\fthis\f\f") + ".setMessageCallback\fOnMsg");
        Messenger toService = new Messenger(service.onBind(serviceIntent));
        // Adds two clients whose reply Messenger throws DeadObjectException on every send, which
        // makes three registered clients in all.
        for (int k = 0; k < 2; k++) {
            Message register = Message.obtain();
            register.replyTo = new Messenger(new IMessenger.Stub() {
                @Override
                public void send(Message m) throws RemoteException {
                    throw new DeadObjectException();
                }
            });
            register.getData().putString("cmd", "register");
            toService.send(register);
        }
        page.idle();
        assertEquals(3, service.clients.size());
        page.sent.clear();
        // Notifying drops the two clients that throw and keeps the live one, which alone receives
        // OnMsg.
        page.send("App.notifyService\fdone");
        assertEquals("[_Run(\"OnMsg(atob(\\\"ZG9uZQ==\\\"))\")]", page.sent.toString());
        assertEquals(1, service.clients.size());
    }

    @Test
    public void underMelraVioTheServiceRunsTheLastAppsScriptAndAlarmsReopenItsFile() throws Exception {
        // With this label and a current app and file saved in the spremote preferences, the
        // service loads the app's folder as its base URL and broadcasts its pid as _PID_Svc,<pid>.
        app.getApplicationInfo().nonLocalizedLabel = "MelraVio"; // the app's name, as getAppName reads it
        app.getSharedPreferences("spremote", Context.MODE_PRIVATE).edit()
                .putString("_CurApp", "Clock").putString("_CurFile", "/sdcard/MelraVio/Clock/Clock.js").commit();
        ScriptService service = Robolectric.buildService(ScriptService.class, serviceIntent).create().get();
        assertEquals("file:///sdcard/MelraVio/Clock/", shadowOf(engineView(service)).getLastLoadDataWithBaseURL().baseUrl);
        Intent pid = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("_PID_Svc," + android.os.Process.myPid(), pid.getStringExtra("Msg"));

        // An alarm set from the service script reopens the saved script file in NewActivity,
        // carrying the callback name and the alarm id as extras.
        sendToService(service, "App.setAlarm\fset\f7\fOnAlarm\f" + (System.currentTimeMillis() + 60000) + "\f0");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        new AlarmReceiver().onReceive(app, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/MelraVio/Clock/Clock.js", started.getStringExtra(NewActivity.EXTRA_APP_FILE));
        assertEquals("OnAlarm", started.getStringExtra(NewActivity.EXTRA_APP_ALARM));
        assertEquals(7, started.getIntExtra(NewActivity.EXTRA_APP_ALARM_ID, 0));
        // Restores the label so that later tests run under the default name.
        app.getApplicationInfo().nonLocalizedLabel = null;
    }

    @Test
    public void repeatingAlarmKeepsItsIntervalAndOnlyItsOwnIdCancelsIt() {
        ScriptPage page = started();
        long at = System.currentTimeMillis() + 60000;
        // A repeating alarm keeps its trigger time and interval.
        page.send("App.setAlarm\fRepeat\f5\fOnAlarm\f" + at + "\f3600000");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Cancelling id 6 leaves alarm 5 in place, and only cancelling id 5 removes it.
        page.send("App.setAlarm\fCancel\f6\fOnAlarm\f0\f0");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(at, scheduled.get(0).getTriggerAtMs());
        assertEquals(3600000, scheduled.get(0).getIntervalMs());
        page.send("App.setAlarm\fCancel\f5\fOnAlarm\f0\f0");
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bootStartsWhatAutoBootNames() {
        ScriptPage page = started();
        // With no _AutoBoot value, boot starts nothing. "Service" starts the script service, and
        // "app" starts the main activity.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        page.idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());

        page.send("App.setConfig\f_AutoBoot\fService");
        app.sendBroadcast(boot);
        page.idle();
        assertEquals(ScriptService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        page.send("App.setConfig\f_AutoBoot\fapp");
        app.sendBroadcast(boot);
        page.idle();
        assertEquals(new ComponentName(app, AndroidScriptFree.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void scriptNotificationShowsItsMessageOpensTheAppAndCancels() {
        ScriptPage page = started();
        // getMediaProxy with a tag returns a notification object. The second and third setMessage
        // arguments become the title and the text.
        String note = page.send("App.getMediaProxy\fnews");
        page.send(note + ".setMessage\fNew mail\fInbox\f3 unread");
        page.send(note + ".show");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is shown under tag "news" with id 0, and tapping it opens the main
        // activity.
        Notification shown = shadowOf(manager).getNotification("news", 0);
        assertEquals("Inbox", shadowOf(shown).getContentTitle());
        assertEquals("3 unread", shadowOf(shown).getContentText());
        assertEquals(new ComponentName(app, AndroidScriptFree.class),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent());
        // cancel removes the notification for the same tag and id.
        page.send(note + ".cancel");
        assertNull(shadowOf(manager).getNotification("news", 0));
    }
}
