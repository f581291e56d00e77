package com.lanrino.androidscriptfree;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts AndroidScriptFree on the script -Dscript names and sends it the commands of the file -Dcommands names, one
 * a line (the two characters \f stand for the argument separator). Not part of the default test run:
 * mvn -q test -Dtest=RunScript -Dscript=hello.js -Dcommands=hello.cmd
 */
@RunWith(RobolectricTestRunner.class)
public class RunScript {
    @Test
    public void run() throws Exception {
        File script = new File(System.getProperty("script")).getAbsoluteFile();
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, script.getPath());
        System.out.println("started AndroidScriptFree on " + page.activity.m_appPath);
        System.out.println("page: " + page.html());
        print(page);
        for (String line : Files.readAllLines(new File(System.getProperty("commands")).toPath())) {
            if (line.isEmpty())
                continue;
            System.out.println("> " + line);
            System.out.println("= " + page.send(line.replace("\\f", "\f")));
            print(page);
        }
    }

    private static void print(ScriptPage page) {
        for (String js : page.sent)
            System.out.println("< " + js);
        page.sent.clear();
    }
}
