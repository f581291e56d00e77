package com.lanrino.androidscriptfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.lanrino.androidscript.AndroidScript;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the launcher (-Dactivity: AndroidScriptFree, or AndroidScript for the full edition) on the script -Dscript
 * names, or on its own program when none is given, and runs the page's JavaScript as the WebView would. Then sends
 * the commands of the file -Dcommands names, if any, one a line (the two characters \f stand for the argument
 * separator), and keeps the app running -Dwait seconds. Prints each command (>), its result (=), each piece of
 * JavaScript the app sends to the page (<) and each toast and dialog shown (!). Not part of the default test run:
 * mvn -q test -Dtest=RunScript -Dscript=hello.js
 */
@RunWith(RobolectricTestRunner.class)
public class RunScript {
    /**
     * How many toasts and dialogs were already printed, so each one is printed once.
     */
    private int toasts, dialogs;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script"), commands = System.getProperty("commands");
        ScriptPage page = ScriptPage.run("AndroidScript".equals(System.getProperty("activity")) ? AndroidScript.class : AndroidScriptFree.class,
                script == null ? null : new File(script).getAbsolutePath());
        System.out.println("started " + page.activity.getClass().getSimpleName() + " on " + page.activity.m_appPath);
        System.out.println("page: " + page.html());
        print(page);
        for (String line : commands == null ? List.<String>of() : Files.readAllLines(new File(commands).toPath())) {
            if (line.isEmpty())
                continue;
            System.out.println("> " + line);
            // A command file line holds the two characters \f where the app expects a form feed.
            System.out.println("= " + page.send(line.replace("\\f", "\f")));
            print(page);
        }
        // The screens the app starts run too (a program the launcher runs, its child screens)
        List<ScriptPage> pages = new ArrayList<>(List.of(page));
        // -Dwait is in seconds of real time; with the default 0 this loop never runs.
        for (long end = System.currentTimeMillis() + 1000 * Long.getLong("wait", 0); System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Indexed loop because pages grows during it; a screen started here is idled in the
            // same pass.
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).idle();
                print(pages.get(i));
                ScriptPage next = pages.get(i).next();
                if (next != null) {
                    System.out.println("started " + next.activity.getClass().getSimpleName() + " on " + next.activity.m_appPath);
                    pages.add(next);
                }
            }
        }
    }

    private void print(ScriptPage page) {
        for (String js : page.sent)
            System.out.println("< " + js);
        page.sent.clear();
        // Only the latest toast's text is printed, even if several were shown since the last look.
        if (ShadowToast.shownToastCount() > toasts)
            System.out.println("! toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++)
            System.out.println("! dialog: " + (shown.get(dialogs) instanceof AlertDialog
                    ? shadowOf((AlertDialog) shown.get(dialogs)).getTitle() + ": " + shadowOf((AlertDialog) shown.get(dialogs)).getMessage()
                    : shown.get(dialogs).getClass().getSimpleName()));
    }
}
