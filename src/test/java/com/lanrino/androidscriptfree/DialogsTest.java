/*
 * Robolectric tests that drive an AndroidScriptFree activity through ScriptPage commands, whose
 * fields are separated by form feeds, and through its WebView callbacks, then inspect the dialogs,
 * toasts and broadcasts that result using Robolectric shadows. Each test builds its own page with
 * started(), so no page state carries between tests. AppConfig.theme and AppConfig.viewRegistry
 * are static, so a test that changes the theme puts back a ColorTheme("") in a finally block.
 * Script callbacks are checked by comparing page.sent, in order, after page.idle() has let queued
 * work run.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListViewAct;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.ColorScheme;
import unnamed.ColorTheme;
import unnamed.StyledDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Reads Robolectric's record afresh on every call, so after a new alert opens, helpers and
     * asserts see that one and not an earlier dialog.
     */
    static AlertDialog alert() { return ShadowAlertDialog.getLatestAlertDialog(); }

    /**
     * The idle call after the click lets work queued by the button handler run, such as broadcasts
     * or entries in page.sent, before the caller asserts.
     */
    static void click(ScriptPage page, int which) {
        alert().getButton(which).performClick();
        page.idle();
    }

    /**
     * Masks the window flags with the dim bit, so the result is true only when FLAG_DIM_BEHIND is
     * set, whatever other flags the window carries.
     */
    static boolean dims(Dialog d) {
        return (d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0;
    }

    /**
     * Starts the activity with no intent and sends "_Start", so every test begins from a page that
     * has already received that command.
     */
    static ScriptPage started() {
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        page.send("_Start");
        return page;
    }

    @Test
    public void pageErrorAndScriptAlertShowOkDialogsThatCloseTheLoadingDialog() {
        ScriptPage page = started();
        // The description "Not found" becomes the alert's message under the title "Error".
        shadowOf(page.activity.m_webView).getWebViewClient().onReceivedError(page.activity.m_webView, -2, "Not found", "x");
        page.idle();
        assertEquals("Error", shadowOf(alert()).getTitle().toString());
        assertEquals("Not found", shadowOf(alert()).getMessage().toString());
        assertTrue(dims(alert()));
        click(page, DialogInterface.BUTTON_POSITIVE);
        assertFalse(alert().isShowing());

        // A loading dialog is opened and captured before the next command, because the next
        // command replaces the latest dialog and the test must show that it closes this one.
        page.send("App.showPrompt\fLoading\f\f");
        Dialog loading = ShadowDialog.getLatestDialog();
        // With "NoDim" in the fourth field, the alert is shown without a dim behind it and cannot
        // be cancelled, and the loading dialog is dismissed.
        page.send("App.runAction\fBody\fTitle\fNoDim\f0");
        assertFalse(loading.isShowing());
        assertEquals("Body", shadowOf(alert()).getMessage().toString());
        assertFalse(shadowOf(alert()).isCancelable());
        assertFalse(dims(alert()));
    }

    @Test
    public void themeColoursTitleMessageButtonsAndPanels() {
        ScriptPage page = started();
        // The dialog keeps the dark colours it was styled with, even though the theme is put back
        // before the asserts run.
        AppConfig.theme = new ColorTheme("dark");
        try {
            page.send("App.runAction\fBody\fTitle\f\f0");
        } finally {
            AppConfig.theme = new ColorTheme("");
        }
        AlertDialog d = alert();
        // alertTitle and contentPanel are framework-internal IDs with no public R constant, so
        // they are looked up by name in the "android" package.
        assertEquals(0xFFBBBBBB, ((TextView) d.findViewById(page.activity.getResources().getIdentifier("alertTitle", "id", "android"))).getCurrentTextColor());
        assertEquals(0xFFDDDDDD, ((TextView) d.findViewById(android.R.id.message)).getCurrentTextColor());
        assertEquals(0xFFDDDDDD, d.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals(0xFF282828, ((ColorDrawable) d.findViewById(page.activity.getResources().getIdentifier("contentPanel", "id", "android")).getBackground()).getColor());

        // The fourth field "dark" styles this yes/no dialog with the dark message colour while the
        // global theme is the plain one.
        page.send("App.getResourceLoader\fSure?\f\fdark");
        assertEquals(0xFFDDDDDD, ((TextView) alert().findViewById(android.R.id.message)).getCurrentTextColor());

        // AppConfig.theme is the plain theme restored just above; giving it an empty ColorScheme
        // checks that a styled dialog still opens with it.
        AppConfig.theme.colorScheme = new ColorScheme();
        try {
            ((StyledDialog) AppConfig.viewRegistry.get(page.send("App.getListView\f\fnotitle\f")).value).show();
        } finally {
            AppConfig.theme = new ColorTheme("");
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void consoleErrorShowsTheErrorDialogWhoseOkReportsScriptErrorAndAFatalOneFinishes() {
        ScriptPage page = started();
        page.activity.m_chromeClient.onConsoleMessage(new ConsoleMessage("Oops", "main.js", 3, ConsoleMessage.MessageLevel.ERROR));
        page.idle();
        assertEquals("Script Error", shadowOf(alert()).getTitle().toString());
        click(page, DialogInterface.BUTTON_POSITIVE);
        // The report is the last broadcast; Msg joins message, line and source with '|', so
        // "Oops", 3, "main.js" gives "Oops|3|main.js".
        List<Intent> sent = shadowOf(page.activity.getApplication()).getBroadcastIntents();
        Intent report = sent.get(sent.size() - 1);
        assertEquals(IOIOScript.appName + "_AppCmd", report.getAction());
        assertEquals("ScriptError", report.getStringExtra("Type"));
        assertEquals("Oops|3|main.js", report.getStringExtra("Msg"));
        // A non-fatal error leaves the activity running after OK.
        assertFalse(page.activity.isFinishing());

        // The last argument true makes the dialog fatal, so its OK finishes the activity.
        page.activity.showErrorDialog("Fatal", 0, "", true);
        page.idle();
        click(page, DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void pageAlertConfirmAndPromptAnswerThroughTheirButtons() {
        ScriptPage page = started();
        AppConfig client = page.activity.m_chromeClient;
        // The receiver lambda does nothing; getResult reports whether the dialog confirmed or
        // cancelled the JsResult.
        JsResult alert = new JsResult(r -> { });
        client.onJsAlert(page.activity.m_webView, "", "Hi", alert);
        assertEquals("Hi", shadowOf(alert()).getMessage().toString());
        click(page, DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        client.onJsConfirm(page.activity.m_webView, "", "Sure?", confirm);
        // The negative button resolves a confirm as false.
        click(page, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.getResult());

        JsPromptResult prompt = new JsPromptResult(r -> { });
        client.onJsPrompt(page.activity.m_webView, "", "Name?", "Bob", prompt);
        // The field starts with the default value "Bob", and the text in the field when OK is
        // pressed becomes the prompt's string result.
        EditText field = alert().findViewById(R.id.prompt_input_field);
        assertEquals("Bob", field.getText().toString());
        field.setText("Ann");
        click(page, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prompt.getResult());
        assertEquals("Ann", prompt.getStringResult());

        JsPromptResult cancelled = new JsPromptResult(r -> { });
        client.onJsPrompt(page.activity.m_webView, "", "Name?", "", cancelled);
        // Cancelling the dialog, not pressing a button, also resolves the prompt as false.
        alert().cancel();
        page.idle();
        assertFalse(cancelled.getResult());
    }

    @Test
    public void loadingProgressToastAndTitle() {
        ScriptPage page = started();
        page.send("App.showPrompt\fLoading\f\f");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(shadowOf(loading).isCancelable());
        page.send("App.dismissDialog");
        assertFalse(loading.isShowing());

        // The progress dialog starts indeterminate; setting value 40 makes it determinate with
        // progress 40.
        page.send("App.showProgress\fSaving\f0");
        ProgressDialog progress = page.activity.m_waitDialog;
        assertTrue(progress.isShowing() && progress.isIndeterminate());
        page.send("App.setProgressValue\f40");
        assertFalse(progress.isIndeterminate());
        assertEquals(40, progress.getProgress());
        page.send("App.dismissProgress");
        assertFalse(progress.isShowing());

        page.send("App.showToast\fHi\fshort");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());

        page.send("App.scheduleUpdate\fMy App");
        assertEquals("My App", page.activity.getTitle().toString());
    }

    @Test
    public void choiceYesNoAndStyledDialogsCallTheScriptBack() {
        ScriptPage page = started();
        // The returned id is used to attach the callback. Items are zero-based, so item 1 of
        // "a,b,c" sends OnPick("b",true) and item 2 of the multi list sends OnPick("c",true).
        String single = page.send("App.getFileLoader\fPick\fa,b,c\fsingle\f");
        page.send(single + ".setCallback\fOnPick");
        shadowOf(alert().getListView()).performItemClick(1);
        String multi = page.send("App.getFileLoader\fPick\fa,b,c\fmulti\f");
        page.send(multi + ".setCallback\fOnPick");
        shadowOf(alert().getListView()).performItemClick(2);
        page.idle();

        String yesNo = page.send("App.getResourceLoader\fSure?\f\f");
        page.send(yesNo + ".setCallback\fOnAnswer");
        assertEquals("Sure?", shadowOf(alert()).getMessage().toString());
        // The negative button answers "No" to OnAnswer and closes the alert.
        click(page, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(alert().isShowing());

        String styled = page.send("App.getListView\fMy Dialog\f\f");
        String layout = page.send("App.getLayout\flinear\f");
        page.send(styled + ".setContent\f" + layout);
        // A height fraction of 0.5 becomes IOIOScript.viewHeight / 2 pixels in the window
        // attributes.
        page.send(styled + ".setSize\f0.5\f0.5\f");
        page.send(styled + ".setTag\fOnClose");
        page.send(styled + ".show");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The layout's view is reparented into the dialog's R.id.dialog container.
        assertSame(dialog.findViewById(R.id.dialog), ((ViewGroup) AppConfig.viewRegistry.get(layout).value).getParent());
        assertEquals(IOIOScript.viewHeight / 2, dialog.getWindow().getAttributes().height);
        assertEquals(0xFF303030, ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
        // Cancelling the styled dialog sends the tag's callback as _Call('OnClose', id, []).
        dialog.cancel();
        page.idle();
        assertEquals("[_Run(\"OnPick(\\\"b\\\",true)\"), _Run(\"OnPick(\\\"c\\\",true)\"), _Run(\"OnAnswer(\\\"No\\\")\"), "
                + "_Run(\"_Call('OnClose'," + styled + ",[])\")]", page.sent.toString());
    }

    @Test
    public void listScreenReturnsThePickedItemToTheResultCallback() {
        ScriptPage page = started();
        // The list text is "red, green,blue", and item 1 comes back as "green" without the space
        // that follows the comma.
        String launcher = page.send("App.getListViewLauncher\fred, green,blue\fColours\f");
        page.send(launcher + ".setResult\fOnColour");
        Intent request = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // Robolectric does not launch the requested screen itself, so the captured intent is used
        // to build ListViewAct directly.
        ListViewAct list = Robolectric.buildActivity(ListViewAct.class, request).setup().get();
        assertEquals("Colours", list.getActionBar().getTitle().toString());
        shadowOf(list.getListView()).performItemClick(1);
        assertTrue(list.isFinishing());
        // The list's result code and intent are delivered back to the page's activity by hand to
        // complete the round trip.
        shadowOf(page.activity).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        page.idle();
        assertEquals("[_Run(\"OnColour(\\\"green\\\")\")]", page.sent.toString());
    }
}
