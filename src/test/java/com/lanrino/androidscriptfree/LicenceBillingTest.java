/*
 * Tests the licence check and the in-app billing that the app's full and free editions run under
 * Robolectric. Each test starts a ScriptPage for one edition's activity class and drives it with
 * send, idle and await. It then checks the dialogs shown, the intents started and the script calls
 * collected in the page's sent list. Billing tests first call billing(), which binds the billing
 * service and returns the handle that prefixes every billing command. The full-version flag, the
 * premium flag and the service's purchase list are static and outlive a test, so reset clears all
 * three afterwards.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.android.vending.billing.InAppBillingService;
import com.lanrino.androidscript.AndroidScript;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.TransActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LicenceBillingTest {
    /**
     * Runs after every test because these values are static: a subscription added by one test
     * would otherwise leave premium unlocked for the next.
     */
    @After
    public void reset() throws Exception {
        IOIOScript.fullVersion = false;
        AppConfig.premiumUnlocked = false;
        // The purchase list is a private static field, so it is reached by reflection and read
        // with get(null).
        Field purchases = InAppBillingService.class.getDeclaredField("purchases");
        purchases.setAccessible(true);
        ((List<?>) purchases.get(null)).clear();
    }

    /**
     * Returns the newest dialog after asserting that it is showing and carries the unlicensed
     * title; call it only after starting the full edition.
     */
    static AlertDialog unlicensed() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void fullEditionStartEndsOnTheUnlicensedDialogWhileTheFreeEditionRunsNoCheck() {
        // The free edition must neither show a dialog nor create a licence checker.
        ScriptPage free = ScriptPage.start(AndroidScriptFree.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(free.activity.m_licenseChecker);

        ScriptPage full = ScriptPage.start(AndroidScript.class, null);
        AlertDialog dialog = unlicensed();
        // The dialog cannot be cancelled, so the user must press a button, and the activity stays
        // open while it waits.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(full.activity.isFinishing());
    }

    @Test
    public void unlicensedDialogBuyOpensTheStorePageAndQuitEndsTheApp() {
        ScriptPage buy = ScriptPage.start(AndroidScript.class, null);
        // The positive button buys; idle runs the queued work, so both the store intent and the
        // finishing activity can be observed.
        unlicensed().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        buy.idle();
        Intent store = shadowOf(buy.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lanrino.androidscriptfree", store.getDataString());
        assertTrue(buy.activity.isFinishing());

        // A second page gets its own activity and dialog, so the Quit branch is checked apart from
        // the Buy branch.
        ScriptPage quit = ScriptPage.start(AndroidScript.class, null);
        unlicensed().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        quit.idle();
        assertTrue(quit.activity.isFinishing());
        // Quit goes beyond finishing the activity: it kills the app's own process, which
        // ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Installs the store's billing service (its stand-in, unpaid) on the device and gets the script's billing object. */
    static String billing(ScriptPage page) {
        // Robolectric creates the service, and the shadow application maps the store's bind intent
        // to that service's binder, so the script's bind request gets it. _Start must reach the
        // page before App.getServiceStub, whose answer is the handle.
        InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
        page.send("_Start");
        return page.send("App.getServiceStub");
    }

    @Test
    public void purchasesAnswerUnpaidUntilATestSetsAPaidSubscriptionWhichUnlocksPremium() throws Exception {
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        String store = billing(page);
        // Commands are fields joined by form feeds: handle.method, then the callback name, then
        // the item type.
        page.send(store + ".queryPurchases\fOnOwned\fsubs");
        // With nothing bought, the callback gets an empty JSON array.
        assertEquals("_Run(\"OnOwned([])\")", page.await("OnOwned"));
        page.send("App.launchScreen\fx.js\ftransparent\f");
        // While unpaid, launchScreen starts no activity.
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        InAppBillingService.addPurchase("subs", "subs_premium", "{\"productId\":\"subs_premium\"}");
        // Earlier output is dropped so the callbacks below are checked on their own.
        page.sent.clear();
        // The purchase is a subscription, so an inapp query still answers empty: purchases are
        // filtered by type.
        page.send(store + ".queryPurchases\fOnOwned\finapp");
        assertEquals("_Run(\"OnOwned([])\")", page.await("OnOwned"));
        page.send(store + ".queryPurchases\fOnOwned\fsubs");
        assertEquals("_Run(\"OnOwned([{\\\"productId\\\":\\\"subs_premium\\\"}])\")", page.await("subs_premium"));
        // Premium is unlocked away from the test thread, so the test polls up to 500 times at 10
        // ms, 5 s at most.
        for (int i = 0; i < 500 && !AppConfig.premiumUnlocked; i++)
            Thread.sleep(10);
        page.send("App.launchScreen\fx.js\ftransparent\f");
        // Once premium is unlocked, the same launchScreen call starts TransActivity.
        assertEquals(TransActivity.class.getName(), shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skuDetailsAndAPurchaseThatOnlyATestsOwnResultCompletesReachTheProductCallback() throws Exception {
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        String store = billing(page);
        // SKU ids are comma separated; no details are known, so the answer is an empty array.
        page.send(store + ".querySkuDetails\fsku1,sku2\fOnSkus\finapp");
        assertEquals("_Run(\"OnSkus([])\")", page.await("OnSkus"));

        page.sent.clear();
        page.send(store + ".launchPurchaseFlow\fsku1\fpay\fOnBought\finapp");
        // The purchase flow starts an intent sender with request code 55; the results below are
        // delivered with that code.
        assertEquals(55, shadowOf(page.activity).getLastIntentSenderRequest().requestCode);
        // A cancelled result must not reach OnBought at all.
        page.activity.onActivityResult(55, Activity.RESULT_CANCELED, new Intent());
        page.idle();
        assertEquals("[]", page.sent.toString());

        // A successful result carries response code 0 and the purchase JSON. The callback's
        // arguments come in a different order from the JSON: sku, order id, token, payload,
        // package.
        page.activity.onActivityResult(55, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"sku1\",\"orderId\":\"o1\",\"packageName\":\"com.lanrino.androidscriptfree\",\"developerPayload\":\"pay\",\"purchaseToken\":\"t1\"}"));
        page.idle();
        assertEquals("[_Run(\"OnBought(\\\"sku1\\\",\\\"o1\\\",\\\"t1\\\",\\\"pay\\\",\\\"com.lanrino.androidscriptfree\\\")\")]", page.sent.toString());
    }
}
