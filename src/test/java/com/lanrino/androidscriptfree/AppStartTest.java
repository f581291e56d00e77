package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherLoadsScriptAndCommandsCreateControlsWhoseEventsReachThePage() {
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        assertTrue(page.html(), page.html().contains("src='file:///android_asset/app.js'"));
        assertTrue(page.html(), page.html().contains("src='AndroidScript.js'"));

        assertEquals("", page.send("_Start"));
        String layout = page.send("App.getLayout\flinear\f");
        String button = page.send("App.getButton\fHello\f-1\f-1\f");
        page.send(layout + ".addChildToScript\f" + button);
        page.send("App.addLayout\f" + layout);
        page.send(button + ".setClickHandler\fbtn_OnClick");
        page.sent.clear();
        assertEquals("true", page.send(button + ".performClick"));
        assertEquals("[_Run(\"_Call('btn_OnClick'," + button + ",[])\")]", page.sent.toString());
    }
}
