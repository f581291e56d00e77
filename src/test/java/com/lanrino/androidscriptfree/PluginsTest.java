/*
 * Robolectric tests that drive the app's script page through ScriptPage and check the JavaScript
 * the app sends back. Each command is one string of form-feed-separated fields. A command that
 * creates an object returns its id, and later commands use that id as a prefix. The tests reach
 * the live Android objects behind those ids through AppConfig.viewRegistry, so they can click or
 * change them directly. The helpers events and tap clear page.sent before acting, so each
 * assertion compares only the calls its own action produced.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own page.
     */
    private final ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);

    {
        // Instance initializers run after the field initializers above them, so page already
        // exists when "_Start" is sent.
        page.send("_Start");
    }

    /**
     * Looks up the registered object for an id that a command returned; an unknown id makes get
     * return null and the .value access throws.
     */
    private static Object object(String id) {
        return AppConfig.viewRegistry.get(id).value;
    }

    /** Sends commands and returns the JavaScript they sent to the page. */
    private String events(String... cmds) {
        // Clearing first makes the result hold only what these commands caused, not output left
        // from setup.
        page.sent.clear();
        for (String cmd : cmds)
            page.send(cmd);
        // The list's toString gives the "[a, b]" form that the expected strings are written in.
        return page.sent.toString();
    }

    private String tap(View view) {
        page.sent.clear();
        view.performClick();
        // Lets work the click left queued run before sent is read.
        page.idle();
        return page.sent.toString();
    }

    @Test
    public void uiExtrasLoadsThroughItsHostAndADatePickerDialogsOkReachesThePage() {
        String uix = page.send("App.getPlugin\forg.melravio.plugins.UIExtras\fuix");
        assertEquals("1.03", page.send(uix + ".CallPlugin\fGetVersion\f[]"));
        // The JSON arguments are the title, year 2020, month 4 and day 17; pressing OK reports
        // these same values as OnDate(2020,4,17).
        String dlg = page.send(uix + ".CreateObject\fDatePickerDialog\f[\"Date\",2020,4,17,\"\"]");
        page.send(uix + ".CallPlugin\fSetOnOk\f" + dlg + "\f[\"OnDate\"]");
        page.send(uix + ".CallPlugin\fShow\f" + dlg + "\f[]");
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[_Run(\"OnDate(2020,4,17)\")]", tap(shown.getButton(DialogInterface.BUTTON_POSITIVE)));
    }

    @Test
    public void uiExtrasControlsAndDialogsSendTheirCallbacks() {
        String uix = page.send("App.getPlugin\forg.melravio.plugins.UIExtras\fuix");
        String time = page.send(uix + ".CreateObject\fTimePicker\f[9,30,\"24Hour\"]");
        page.send(uix + ".CallPlugin\fSetOnTimeChanged\f" + time + "\f[\"OnTime\"]");
        page.sent.clear();
        ((TimePicker) object(time)).setHour(11);
        page.idle();
        assertEquals("[_Run(\"OnTime(11,30)\")]", page.sent.toString());

        // The colour 16,32,48 is 0x10,0x20,0x30 in hex, so it comes back as #ff102030 with an
        // alpha of ff in front.
        String color = page.send(uix + ".CreateObject\fColorPickerDialog\f[\"Colour\",16,32,48]");
        page.send(uix + ".CallPlugin\fSetOnOk\f" + color + "\f[\"OnColour\"]");
        page.send(uix + ".CallPlugin\fShow\f" + color + "\f[]");
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[_Run(\"OnColour(\\\"#ff102030\\\")\")]", tap(shown.getButton(DialogInterface.BUTTON_POSITIVE)));

        String menu = page.send(uix + ".CreateObject\fFloatingActionsMenu\f[\"\",\"\"]");
        String fab = page.send(uix + ".CreateObject\fFloatingActionButton\f[\"\",\"\"]");
        page.send(uix + ".CallPlugin\fSetOnTouch\f" + fab + "\f[\"OnFab\"]");
        page.send(uix + ".CallPlugin\fSetOnOpened\f" + menu + "\f[\"OnOpened\"]");
        page.send(uix + ".CallPlugin\fStartAddFAButton\f" + menu + "\f[]");
        page.send(uix + ".CallPlugin\fAddToMenu\f" + fab + "\f[]");
        page.send(uix + ".CallPlugin\fEndAddFAButton\f" + menu + "\f[]");
        assertEquals("[_Run(\"OnOpened()\")]", events(uix + ".CallPlugin\fOpen\f" + menu + "\f[]"));
        assertEquals("true", page.send(uix + ".CallPlugin\fIsOpen\f" + menu + "\f[]"));
        assertEquals("[_Run(\"OnFab()\")]", tap((View) object(fab)));
        assertEquals(object(menu), ((View) object(fab)).getParent());
    }

    @Test
    public void sqlitePluginRunsSqlWithParametersAndSendsRowsToTheCallbackId() throws Exception {
        String plugins = page.send("App.getPluginManager");
        page.send(plugins + ".createPlugin\fSqlitePlugin");
        // The open reply is already in sent when events returns, while each executeSql reply is
        // awaited, so those replies arrive later.
        assertEquals("[_Run(\"OnOpen('OK',null)\")]", events(plugins + ".execute\fOnOpen\fsqliteplugin\fopen\f[\"t.db\"]"));
        page.send(plugins + ".execute\fOnMade\fsqliteplugin\fexecuteSql\f[\"t.db\",\"CREATE TABLE t (name TEXT, n INTEGER)\"]");
        page.await("OnMade(");
        page.send(plugins + ".execute\fOnAdded\fsqliteplugin\fexecuteSql\f[\"t.db\",\"INSERT INTO t VALUES (?,?)\",[\"a \\\"b\\\" \\\\ c\",7]]");
        page.await("OnAdded(");
        page.send(plugins + ".execute\fOnRows\fsqliteplugin\fexecuteSql\f[\"t.db\",\"SELECT * FROM t WHERE n > ?\",[5]]");
        assertEquals("_Run(\"OnRows('OK',[{\\\"name\\\":\\\"a \\\\\\\"b\\\\\\\" \\\\\\\\ c\\\",\\\"n\\\":\\\"7\\\"}])\")", page.await("OnRows("));
    }

    @Test
    public void sqlitePluginReportsErrorsToTheCallbackId() throws Exception {
        String plugins = page.send("App.getPluginManager");
        // The lower-case name is used here, while the other test uses SqlitePlugin, and the
        // execute calls in both tests name it "sqliteplugin".
        page.send(plugins + ".createPlugin\fsqliteplugin");
        assertEquals("[_Run(\"OnBad('ERROR',\\\"Unknown action: drop\\\")\")]", events(plugins + ".execute\fOnBad\fsqliteplugin\fdrop\f[\"t.db\"]"));
        // none.db was never opened in this test, and the reply starts with 'ERROR'.
        page.send(plugins + ".execute\fOnShut\fsqliteplugin\fexecuteSql\f[\"none.db\",\"SELECT 1\"]");
        assertTrue(page.await("OnShut(").startsWith("_Run(\"OnShut('ERROR',"));
    }

    @Test
    public void searchPluginStartsAWebSearchAndHearsOnlyItsReturn() {
        String plugins = page.send("App.getPluginManager");
        page.send(plugins + ".createPlugin\fsearch");
        page.send(plugins + ".execute\fOnSearched\fsearch\fany\f[\"robots\"]");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_WEB_SEARCH + " robots", started.intent.getAction() + " " + started.intent.getStringExtra(SearchManager.QUERY));
        page.sent.clear();
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        // A second, unrelated result arrives after the search's own result; sent must still hold
        // the single OnSearched call.
        sendIntentAndReturn();
        assertEquals("[_Run(\"OnSearched('OK',null)\")]", page.sent.toString());
    }

    /** An app.SendIntent with option "result", answered: its result goes to no plug-in. */
    private void sendIntentAndReturn() {
        // The empty fields are arguments left blank; the trailing "result" option makes the app
        // start the activity for a result.
        page.send("App.sendIntent\f\f\fandroid.intent.action.PICK\f\f\f\f[]\fresult");
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        page.idle();
    }

    @Test
    public void imageGridRemoveByNameDropsTheCachedImageSoItIsReadAgain() throws Exception {
        File file = new File(page.activity.getCacheDir(), "dot.png");
        // The image is first written 4 px wide and later rewritten 6 px wide under the same name.
        // A 6 px child after removeByName and addItem shows the file was decoded again.
        writePng(file, 4);
        String layout = page.send("App.getLayout\flinear\ffillxy");
        page.send("App.addLayout\f" + layout);
        String grid = page.send("App.getImageGrid\f" + file + "\f0.8\f0.3\f2\f1\f0\f");
        page.send(layout + ".addChildView\f" + grid);
        page.idle();
        writePng(file, 6);
        page.send(grid + ".removeByName\f" + file);
        page.send(grid + ".addItem\f" + file);
        page.idle();
        AdapterView<?> view = (AdapterView<?>) object(grid);
        assertEquals(6, ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap().getWidth());
    }

    private static void writePng(File file, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
