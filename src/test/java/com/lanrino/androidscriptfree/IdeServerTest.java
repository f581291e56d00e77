/*
 * Runs the launcher page and talks to its IDE server over loopback HTTP, checking the JSON each
 * command returns and the OnIDE calls it passes to the script. A request runs on a worker thread
 * while the test thread idles the page. ide() builds the query string, and http() returns the body
 * or, for a status of 300 and up, the code and Location. The tests cover the getinfo reply and
 * password login, file commands inside the app folder, and run, stop, exec and the other code
 * commands. They also cover multipart uploads, served files, and a full launcher run that starts
 * uploaded programs and samples as new screens. Each test starts a fresh launcher and removes the
 * app's sdcard folder afterwards only if it created it.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.lanrino.ioioscript.ButtonIF;
import com.lanrino.ioioscript.EditTextIF;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListIF;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.FileUtils;

/** The Wi-Fi IDE: the launcher serves it on port 8088; these talk to it over loopback as the browser IDE would. */
@RunWith(RobolectricTestRunner.class)
public class IdeServerTest {
    /**
     * Some tests replace this with a page started by ScriptPage.run after they prepare the app
     * folder.
     */
    private ScriptPage page;
    private File dir;
    /**
     * True only if this test created the folder, so cleanup never deletes a folder that was
     * already there.
     */
    private boolean made;

    @Before
    public void startLauncher() {
        IOIOScript.firstInstance = null;
        page = ScriptPage.start(AndroidScriptFree.class, null);
        // The app's folder on sdcard, named after the app; the IDE's file commands work inside it.
        dir = new File("/sdcard/" + IOIOScript.appName);
        made = dir.mkdirs();
    }

    @After
    public void removeFolder() {
        if (made)
            FileUtils.deletePath(dir.getPath(), null);
    }

    /** One request, made on another thread while the main looper runs (the servlets post to it). */
    private String http(String method, String path, String type, byte[] body) throws Exception {
        FutureTask<String> request = new FutureTask<>(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8088" + path).openConnection();
            c.setRequestMethod(method);
            // Without this, a 302 would be followed and the Location header that the edit test
            // checks would be lost.
            c.setInstanceFollowRedirects(false);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                c.getOutputStream().write(body);
            }
            if (c.getResponseCode() >= 300)
                return c.getResponseCode() + " " + c.getHeaderField("Location");
            try (InputStream in = c.getInputStream()) {
                // Trimmed so a trailing newline from the server does not break exact comparisons.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        });
        new Thread(request).start();
        // Idles on this thread until the worker finishes; calling get() right away would block the
        // looper the request needs and hang.
        while (!request.isDone())
            page.idle();
        // A failure on the worker is rethrown here, wrapped in an ExecutionException.
        return request.get();
    }

    /** One IDE command: cmd, then name/value pairs. */
    private String ide(String cmd, String... params) throws Exception {
        // The command name is used unencoded; only the values below are URL-encoded.
        StringBuilder q = new StringBuilder("/ide?cmd=" + cmd);
        // Parameters come as name and value pairs: ide("list", "dir", "") becomes
        // "/ide?cmd=list&dir=". An odd count throws on the missing value.
        for (int i = 0; i < params.length; i += 2)
            q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        return http("GET", q.toString(), null, null);
    }

    private void noPassword() throws Exception {
        // commit writes synchronously, so the restart below already sees the password turned off.
        page.activity.getSharedPreferences(IOIOScript.prefsFile, 0).edit().putBoolean("UsePass", false).commit();
        page.send("_Start");
        // A first getinfo, which the first test shows also raises OnIDE('connect').
        ide("getinfo");
    }

    @Test
    public void getinfoDescribesTheAppAndLoginChecksThePasswordSavedOnTheLaunchersScreen() throws Exception {
        // Reset before the page below is run, so that page is a fresh launcher.
        IOIOScript.firstInstance = null;
        new File(dir, "Hello").mkdirs();
        // An edited copy is put in place before the launcher starts, so the end of the test can
        // check that starting leaves it alone.
        FileUtils.writeFile(dir + "/Hello/Hello.js", "// edited");
        page = ScriptPage.run(AndroidScriptFree.class, null);
        page.activity.getSharedPreferences(IOIOScript.prefsFile, 0).edit().putString("DeviceName", "Tab").commit();
        // Types the password into the launcher's text box; the button click below saves it.
        page.send(ScriptPage.lastId(EditTextIF.class) + ".setPlainText\fsecret");
        page.send(ScriptPage.lastId(ButtonIF.class) + ".performClick");
        // lastprog is "null" because nothing has run yet, and usepass is true because a password
        // was just saved.
        assertEquals("{\"status\":\"ok\", \"lastprog\":\"null\", \"appname\":\"AndroidScript\", \"usepass\":true, "
                + "\"devicename\":\"Tab\", \"macaddress\":\"02:00:00:00:00:00\", \"premium\":false}", ide("getinfo"));
        page.await("OnIDE( 'connect' )");

        // With a password saved, list is refused before login.
        assertEquals("{\"status\":\"access denied\"}", ide("list", "dir", ""));
        // The password is sent Base64-encoded without line breaks; a wrong one is refused.
        assertEquals("{\"status\":\"access denied\"}", ide("login", "pass", Base64.encodeToString("wrong".getBytes(), Base64.NO_WRAP)));
        assertEquals("{\"status\":\"ok\"}", ide("login", "pass", Base64.encodeToString("secret".getBytes(), Base64.NO_WRAP)));
        assertEquals("{\"status\":\"ok\", \"list\":[\"Hello\"]}", ide("list", "dir", ""));
        assertEquals("// edited", FileUtils.readFile(dir + "/Hello/Hello.js", null)); // the start's copy keeps what is there
    }

    @Test
    public void setDataFromAChildScreenWithoutAValueIsSkipped() {
        // A SetData message with no comma carries no value, and this one must not change what the
        // second message stores.
        page.activity.sendBroadcast(new Intent(IOIOScript.appName + "_IdeCmd").putExtra("Type", "SetData").putExtra("Msg", "Colour"));
        page.activity.sendBroadcast(new Intent(IOIOScript.appName + "_IdeCmd").putExtra("Type", "SetData").putExtra("Msg", "Colour,red"));
        // Idling delivers both broadcasts; the stored value is the text after the comma in the
        // second one.
        page.idle();
        assertEquals("red", page.send("App.getData\fColour"));
    }

    @Test
    public void fileCommandsKeepTheProgramsInTheAppsFolder() throws Exception {
        noPassword();
        // add creates the program; adding the same name again reports "file exists".
        assertEquals("{\"status\":\"ok\"}", ide("add", "prog", "Prog12", "type", "js"));
        assertEquals("{\"status\":\"file exists\"}", ide("add", "prog", "Prog12", "type", "js"));
        // Each event reaches the script's OnIDE with its arguments as escaped string literals.
        page.await("OnIDE( 'onAdd', \\\"Prog12\\\", \\\"js\\\" )");
        // A new program's main file starts from a template whose text begins with "// A new
        // program".
        assertTrue(ide("get", "file", "Prog12/Prog12.js").startsWith("{\"status\":\"ok\", \"file\":\"// A new program"));
        assertEquals("{\"status\":\"ok\"}", ide("new", "file", "Prog12/notes.txt"));
        assertEquals("{\"status\":\"ok\"}", ide("mkdir", "name", "Prog12/img"));
        assertEquals("{\"status\":\"ok\"}", ide("rename", "file", "Prog12/notes.txt", "newname", "Prog12/read.txt"));
        // The renamed file is listed under its new name beside the new folder and the main file.
        assertEquals("{\"status\":\"ok\", \"list\":[\"img\",\"Prog12.js\",\"read.txt\"]}", ide("list", "dir", "Prog12"));
        // A path under "/assets/" is read from the bundled assets, not from the app folder.
        assertTrue(ide("get", "file", "/assets/app.js").startsWith("{\"status\":\"ok\", \"file\":\"// The script side"));
        // A path that climbs out of the app folder with ".." reports "file not found".
        assertEquals("{\"status\":\"file not found\"}", ide("get", "file", "../etc/passwd"));
        // Deleting a program's name removes its whole folder.
        assertEquals("{\"status\":\"ok\"}", ide("delete", "file", "Prog12"));
        assertFalse(new File(dir, "Prog12").exists());
    }

    @Test
    public void runAndStopResetTheAppAndTheCodeCommandsReachOnIde() throws Exception {
        noPassword();
        // Sample and plugin lists are read from the "spremote" preferences, as getsamples and
        // getplugins show below.
        page.activity.getSharedPreferences("spremote", 0).edit().putString("_Samples", "Hello,Clock").putString("_Plugins", "UIExtras").commit();
        assertEquals("{\"status\":\"ok\"}", ide("run", "prog", "Prog12"));
        page.await("OnIDE( 'run', \\\"Prog12\\\" )");
        // The last run program is reported as lastprog by getinfo.
        assertTrue(ide("getinfo").contains("\"lastprog\":\"Prog12\""));
        assertEquals("{\"status\":\"ok\"}", ide("run", "prog", "SmartWatchClock"));
        assertEquals("SmartWatch service ready!", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"status\":\"ok\"}", ide("stop"));
        assertEquals("{\"status\":\"ok\"}", ide("exec", "code", "app.ShowPopup(\"hi\")"));
        assertEquals("{\"status\":\"ok\"}", ide("demo", "code", "x=1"));
        assertEquals("{\"status\":\"ok\"}", ide("sample", "name", "Clock"));
        assertEquals("{\"status\":\"ok\"}", ide("downloadspk", "url", "http://host/a.spk"));
        assertEquals("{\"status\":\"ok\", \"samples\":\"Hello,Clock\"}", ide("getsamples"));
        assertEquals("{\"status\":\"ok\", \"plugins\":\"UIExtras\"}", ide("getplugins"));
        // A command the server does not know gets this status in the JSON, not an HTTP error.
        assertEquals("{\"status\":\"unknown command\"}", ide("bogus"));
        // Waits for the last command's OnIDE call, then appends everything recorded so far, giving
        // one string that holds the earlier calls too.
        String js = page.await("OnIDE( 'downloadspk', \\\"http://host/a.spk\\\" )") + page.sent;
        // The code sits inside two string literals, so its own quotes arrive escaped twice.
        assertTrue(js, js.contains("OnIDE( 'exec', \\\"app.ShowPopup(\\\\\\\"hi\\\\\\\")\\\" )"));
        assertTrue(js, js.contains("OnIDE( 'demo', \\\"x=1\\\" )") && js.contains("OnIDE( 'sample', \\\"Clock\\\" )"));
        // run, stop, demo and sample first reset the app: they tell the running program to go back
        List<Intent> resets = shadowOf(page.activity.getApplication()).getBroadcastIntents();
        // Five broadcasts: the two runs, stop, demo and sample; index 2 is the one from stop.
        assertEquals(5, resets.size());
        assertEquals("AndroidScript_AppCmd Action Back", resets.get(2).getAction() + " "
                + resets.get(2).getStringExtra("Type") + " " + resets.get(2).getStringExtra("Msg"));
    }

    @Test
    public void launcherProgramRunsTheProgramTheIdeAddedAndSavedSendsItCodeAndStartsASample() throws Exception {
        IOIOScript.firstInstance = null;
        // With Hello removed, the launcher copies the bundled one back when it starts.
        FileUtils.deletePath(dir + "/Hello", null);
        page = ScriptPage.run(AndroidScriptFree.class, null);
        noPassword();
        ide("run", "prog", "Hello"); // the program that ships, copied into the folder at the start
        // Waits for the program's screen; its start shows the "Hello" toast.
        next();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"status\":\"ok\"}", ide("add", "prog", "Prog24", "type", "js"));
        String b = "----b24";
        // The part name "Prog24" is the folder the file is saved in, so this replaces the new
        // program's main file with a script that shows a toast.
        http("POST", "/uploader", "multipart/form-data; boundary=" + b, ("--" + b + "\r\nContent-Disposition: form-data; name=\"Prog24\"; "
                + "filename=\"Prog24.js\"\r\n\r\nfunction OnStart() { app.showToast('Prog24 runs', 'short'); }\r\n--" + b + "--\r\n").getBytes());

        ide("run", "prog", "Prog24");
        // Kept so the loop below can idle the program's page as well as the launcher's.
        ScriptPage program = next();
        assertEquals("Prog24 runs", ShadowToast.getTextOfLatestToast());
        ide("exec", "code", "app.showToast('exec reached ' + OnStart.name, 'short')");
        // The code passes from the IDE through the launcher to the program, so both pages are
        // idled, for up to 50 rounds.
        for (int i = 0; i < 50 && !ShadowToast.showedToast("exec reached OnStart"); i++) {
            page.idle(); // the launcher's OnIDE runs the code on to the program
            program.idle();
        }
        assertEquals("exec reached OnStart", ShadowToast.getTextOfLatestToast());

        ide("sample", "name", "Template");
        ScriptPage sample = next();
        // A sample runs straight from its path in the assets, not from a copy in the app folder.
        assertEquals("/assets/samples/Template.js", sample.activity.m_appPath);
        assertTrue(sample.activity.m_chromeClient.m_appStarted);

        // The list outlives the programs stopped meanwhile, and what the IDE adds joins it
        ide("add", "prog", "Prog25", "type", "js");
        // The launcher's program list, found as the most recently registered list view.
        ListIF list = (ListIF) AppConfig.viewRegistry.get(ScriptPage.lastId(ListIF.class)).value;
        for (int i = 0; i < 50 && !list.serializeItems(",").contains("Prog25"); i++)
            page.idle();
        // Items serialize quoted and comma-separated: Hello and Prog24 remain, and Prog25 is
        // appended.
        assertEquals("\"Hello,Prog24,Prog25\"", list.serializeItems(","));
    }

    /** The screen the launcher starts next (its program), running. */
    private ScriptPage next() throws Exception {
        // Up to 50 tries, idling the launcher after each, because the next screen starts only once
        // the launcher's looper has processed the start.
        for (int i = 0; i < 50; i++, page.idle()) {
            ScriptPage next = page.next();
            if (next != null)
                return next;
        }
        // Fails the test when no screen started within the tries.
        throw new AssertionError("No screen started");
    }

    @Test
    public void uploadsLandInTheFolderAndItsFilesAreServed() throws Exception {
        noPassword();
        String b = "----b12";
        // Each part's name is its target folder: "." is the app folder itself and "lib" a
        // subfolder; the third part's file name tries to climb out.
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\".\"; filename=\"hello.txt\"\r\n\r\nhi there\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"lib\"; filename=\"a.js\"\r\n\r\nvar a;\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\".\"; filename=\"../evil.txt\"\r\n\r\nx\r\n"
                + "--" + b + "--\r\n";
        // The whole upload still reports ok with the third part included.
        assertEquals("{\"status\":\"ok\"}", http("POST", "/uploader", "multipart/form-data; boundary=" + b, body.getBytes()));
        // A finished upload tells the script to refresh.
        page.await("OnIDE( 'refresh' )");
        // Files in the app folder are served from the root path.
        assertEquals("hi there", http("GET", "/hello.txt", null, null));
        assertEquals("var a;", http("GET", "/lib/a.js", null, null));
        // The "../" file name must not create a file above the app folder.
        assertFalse(new File("/sdcard/evil.txt").exists());
        // Paths under /edit/ redirect to /.edit; the helper reports the status and target because
        // it does not follow redirects.
        assertEquals("302 http://127.0.0.1:8088/.edit", http("GET", "/edit/x", null, null));
    }
}
