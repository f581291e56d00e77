/*
 * Runs a whole script file through the host activity and follows it from the script to a native
 * view and back. The script first makes an unknown call, which must be logged as
 * NoSuchMethodException without stopping OnStart. It then builds a layout with a button and sets
 * its click handler. Clicking the button by its id runs btn_OnClick, and the toast text shows that
 * this._id inside the handler is the button's own id.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrino.ioioscript.ButtonIF;
import com.lanrino.ioioscript.IOIOScript;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scriptRunsThroughAppJsAndItsHandlerRunsWhenTheButtonIsTapped() throws Exception {
        File script = folder.newFile("Hello.js");
        Files.writeString(script.toPath(), "function OnStart() {\n app.NoSuchCall();\n var lay = app.getLayout('linear', '');\n"
                + " var btn = app.getButton('Hello', -1, -1, '');\n lay.addChildToScript(btn);\n app.addLayout(lay);\n"
                + " btn.setClickHandler('btn_OnClick');\n}\nfunction btn_OnClick() { app.showToast('Clicked ' + this._id, 'short'); }\n");
        ScriptPage page = ScriptPage.run(AndroidScriptFree.class, script.getPath());
        // m_appStarted being true shows that OnStart ran to the end despite the failed call.
        assertTrue(page.activity.m_chromeClient.m_appStarted);
        assertTrue(ShadowLog.getLogsForTag(IOIOScript.logTag).stream()
                .anyMatch(log -> log.msg.equals("App.NoSuchCall: java.lang.NoSuchMethodException: App.NoSuchCall")));

        String button = ScriptPage.lastId(ButtonIF.class);
        page.send(button + ".performClick");
        assertEquals("Clicked " + button, ShadowToast.getTextOfLatestToast());
    }
}
