/*
 * Drives the app's script bridge through ScriptPage in a Robolectric test. Each call sends a
 * command name and its arguments joined by form feeds and gets a string back, often the id of a
 * new object that later commands address as "id.method". The tests cover zip building and reading,
 * keystore creation and APK signing, a binary file with typed reads and writes, encryption and
 * hashing, and a shell process. They also cover asset and file helpers, stored data and settings,
 * database deletion, and the background task that unpacks the sdcard assets. Results are checked
 * with plain JDK I/O on the real files, so the assertions compare what the bridge wrote with what
 * Java reads.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own started page and its
     * own files directory.
     */
    private final ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
    private final File dir = page.activity.getFilesDir();

    {
        // Runs after the field initializers above, so the page already exists; each test begins
        // with "_Start" already sent.
        page.send("_Start");
    }

    private static String text(File file) throws Exception {
        // Decodes as UTF-8 to match the helper below, which writes UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private File file(String name, String text) throws Exception {
        File file = new File(dir, name);
        // Creates missing parent folders, so a name such as "dbs/p.db" can be written in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void zipToolWritesAZipThatJavaReadsBackThenListsAndExtractsIt() throws Exception {
        // The one source file is added under two entry names below, so both entries must read back
        // as "alpha".
        File src = file("a.txt", "alpha"), zip = new File(dir, "x.zip"), out = new File(dir, "out.txt");
        // The returned string is the tool object's id; every later call on it is addressed as that
        // id followed by ".method".
        String tool = page.send("App.getMessageBox\f");
        page.send(tool + ".createZip\f" + zip);
        page.send(tool + ".addFile\fa.txt\f" + src);
        page.send(tool + ".addFile\fimg/p.png\f" + src);
        // writeEntry stores the given text as the entry's content, with no source file.
        page.send(tool + ".writeEntry\fb/c.txt\fhello");
        page.send(tool + ".close");
        // Reads the archive with java.util.zip after close, so the check is that the zip is valid
        // to the JDK and not only to the tool.
        try (ZipFile read = new ZipFile(zip)) {
            assertEquals("alpha", new String(read.getInputStream(read.getEntry("img/p.png")).readAllBytes()));
            assertEquals("hello", new String(read.getInputStream(read.getEntry("b/c.txt")).readAllBytes()));
        }

        page.send(tool + ".openZip\f" + zip);
        // Entries come back comma-separated in the order they were added; an empty prefix lists
        // them all.
        assertEquals("a.txt,img/p.png,b/c.txt", page.send(tool + ".listEntries\f"));
        // A prefix keeps only matching names, so "img/" leaves just "img/p.png".
        assertEquals("img/p.png", page.send(tool + ".listEntries\fimg/"));
        page.send(tool + ".extractEntry\fa.txt\f" + out);
        page.send(tool + ".close");
        assertEquals("alpha", text(out));

        // The assertion below expects prepareFile, given the zip and this output path, to leave
        // the output byte-for-byte identical to the zip.
        page.send(tool + ".prepareFile\f" + zip + "\f" + out + "\fApp\fid\fpid\f");
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void keystoresLoadAndApksSignedWithThemVerify() throws Exception {
        File zip = new File(dir, "x.zip"), ks = new File(dir, "my.keystore"), debug = new File(dir, "debug.keystore");
        String tool = page.send("App.getMessageBox\f");
        page.send(tool + ".createZip\f" + zip);
        page.send(tool + ".writeEntry\fassets/a.js\fvar a;");
        page.send(tool + ".close");
        // Arguments are the keystore path, its password, then two names; the subject checked below
        // shows the second name fills both OU and O, and the country is US.
        page.send(tool + ".createKeystore\f" + ks + "\fsecret\fMe\fOrg");
        // Loading with the JDK's PKCS12 reader checks the file format and the password together;
        // the certificate sits under the alias "alias_name".
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret".toCharArray());
        X509Certificate cert = (X509Certificate) store.getCertificate("alias_name");
        assertEquals("CN=Me,OU=Org,O=Org,C=US", cert.getSubjectX500Principal().getName());
        assertEquals("SHA256withRSA", cert.getSigAlgName());

        File signed = new File(dir, "signed.apk");
        // signApk returns "true" on success; the jar is then opened with verification on, so
        // reading an entry also checks its signature.
        assertEquals("true", page.send(tool + ".signApk\f" + zip + "\f" + signed + "\f" + ks + "\fsecret"));
        try (JarFile jar = new JarFile(signed, true)) {
            JarEntry entry = jar.getJarEntry("assets/a.js");
            assertEquals("var a;", new String(jar.getInputStream(entry).readAllBytes()));
            // The entry's first signer must be the very certificate stored in the keystore, which
            // ties the signature to that key.
            assertEquals(cert, entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0));
        }
        // A wrong keystore password yields "false" instead of an exception.
        assertEquals("false", page.send(tool + ".signApk\f" + zip + "\f" + signed + "2\f" + ks + "\fwrong"));

        // A debug keystore has its own alias and the password "android"
        page.send(tool + ".createDebugKeystore\f" + debug);
        // The output path from the first signing is reused here, and the call still returns
        // "true".
        assertEquals("true", page.send(tool + ".signApk\f" + zip + "\f" + signed + "\f" + debug + "\fandroid"));
    }

    @Test
    public void binaryFileWritesAndReadsNumbersInBothByteOrders() throws Exception {
        File file = new File(dir, "b.bin");
        // "rw" opens the file for reading and writing; the result is the binary file object's id.
        String bin = page.send("App.getBinaryFile\f" + file + "\frw");
        // -2 as a little-endian int is FE FF FF FF, the first four bytes of the expected array
        // below.
        page.send(bin + ".writeValue\f-2\fintle");
        // 1.5 as a float is 0x3FC00000, written little-endian as 00 00 C0 3F, which as signed
        // bytes is 0, 0, -64, 63.
        page.send(bin + ".writeValue\f1.5\ffloatle");
        // A type without "le" is big-endian; 65535 fills both bytes with FF either way.
        page.send(bin + ".writeValue\f65535\fushort");
        // 258 is 0x0102, so little-endian writes 02 and then 01.
        page.send(bin + ".writeValue\f258\fshortle");
        // Each comma-separated hex value becomes one byte: "A" is 10 and "FF" is -1 as a signed
        // byte.
        page.send(bin + ".writeBytesFromString\fA,FF\fhex");
        // 4 + 4 + 2 + 2 + 2 bytes written so far gives 14.
        assertEquals("14", page.send(bin + ".getPosition"));
        page.send(bin + ".seek\f0");
        // The same four bytes read as an unsigned int give 2^32 - 2 = 4294967294, returned as a
        // double in Java's exponent form.
        assertEquals("4.294967294E9", page.send(bin + ".readNumber\fuintle"));
        assertEquals("1.5", page.send(bin + ".readNumber\ffloatle"));
        assertEquals("65535.0", page.send(bin + ".readNumber\fushort"));
        assertEquals("258.0", page.send(bin + ".readNumber\fshortle"));
        // Only two bytes remain at position 12, so asking for four returns the two that exist,
        // quoted.
        assertEquals("\"A,FF\"", page.send(bin + ".readBytes\f4\fhex"));
        // At the end of the file a read returns an empty string, not an error.
        assertEquals("", page.send(bin + ".readBytes\f4\fhex"));
        page.send(bin + ".close");
        assertArrayEquals(new byte[] {-2, -1, -1, -1, 0, 0, -64, 63, -1, -1, 2, 1, 10, -1}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void dataAdapterEncryptsAndDecryptsAndHashes() {
        String crypto = page.send("App.getDataAdapter\f");
        String secret = page.send(crypto + ".encryptAes\fhello world\fkey");
        // Only the difference from the plain text is checked, not the exact ciphertext.
        assertNotEquals("hello world", secret);
        assertEquals("hello world", page.send(crypto + ".decryptAes\f" + secret + "\fkey"));
        // Digests come back Base64-encoded; with an empty last argument there is no line break.
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", page.send(crypto + ".hashString\fabc\fMD5\f"));
        // The "wrap" option leaves a trailing newline after the Base64 text.
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=\n", page.send(crypto + ".hashString\fabc\fSHA-256\fwrap"));
    }

    @Test
    public void shellProcessRunsWhatTheScriptWrites() throws Exception {
        File out = new File(dir, "sh.txt");
        // "sh" starts a shell process; text written to it below goes to its input as a script.
        String shell = page.send("App.getFileBrowser\fsh");
        // Writing a temporary file and then renaming it makes the target appear only with its full
        // content, so the poll below never reads a half-written file; "exit" ends the shell.
        page.send(shell + ".write\fecho hi > " + out + ".tmp && mv " + out + ".tmp " + out + "\nexit\n");
        // Polls every 20 ms for up to 10 seconds, because the shell runs on its own; on timeout,
        // text() fails on the missing file.
        for (long end = System.currentTimeMillis() + 10000; !out.exists() && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        assertEquals("hi\n", text(out));
    }

    @Test
    public void appReadsAssetsAndKeepsFilesDataSettingsAndClipboard() throws Exception {
        // Paths starting with "/assets/" read from the APK's assets; the start of app.js serves as
        // the known marker.
        assertTrue(page.send("App.readAssetText\f/assets/app.js\f").startsWith("// The script side"));
        // readAssetFile also takes a bare name relative to the assets folder.
        assertTrue(page.send("App.readAssetFile\fapp.js").startsWith("// The script side"));
        assertEquals("true", page.send("App.isAssetFile\f/assets/sdcard/Hello/Hello.js"));
        assertEquals("false", page.send("App.isAssetDir\f/assets/sdcard/Hello/Hello.js"));
        assertEquals("true", page.send("App.isAssetDir\f/assets/samples"));
        assertEquals("true", page.send("App.isAssetDir\f/assets/sdcard/Hello"));
        assertEquals("false", page.send("App.isAssetDir\f/assets/sdcard/None"));
        assertEquals("false", page.send("App.isAssetFile\f/assets/sdcard/Hello/None.js"));
        // The arguments after the path are left empty or zero; the result is a JSON array of
        // names.
        assertEquals("[\"fontawesome-webfont.ttf\"]", page.send("App.listAssets\f/assets/fonts\f\f0\f"));

        // Arguments are the folder, the file name, an empty one and the content.
        page.send("App.saveFile\f" + dir + "\fs.txt\f\fsaved");
        assertEquals("saved", text(new File(dir, "s.txt")));
        page.send("App.deleteFile\f" + dir + "/s.txt");
        assertFalse(new File(dir, "s.txt").exists());
        // saveFileTo takes the folder, then the content, then the file name, which is not the
        // order saveFile uses.
        page.send("App.saveFileTo\f" + dir + "\fto\fto.txt");
        assertEquals("to", text(new File(dir, "to.txt")));
        page.send("App.writeTextFile\f" + dir + "/w.txt\fwritten");
        assertEquals("written", text(new File(dir, "w.txt")));
        // getAppDir returns a path that must exist as a folder once the call returns.
        assertTrue(new File(page.send("App.getAppDir\fmine")).isDirectory());

        page.send("App.putData\fk\fv");
        assertEquals("v", page.send("App.getData\fk"));
        page.send("App.setConfig\f_AutoBoot\ftrue");
        // Reading the "spremote" preferences directly proves that setConfig stored the value
        // there.
        assertEquals("true", page.activity.getSharedPreferences("spremote", Context.MODE_PRIVATE).getString("_AutoBoot", null));
        page.send("App.setClipboardText\fclip");
        assertEquals("clip", page.send("App.getClipboardText"));
    }

    @Test
    public void deleteDatabaseRemovesTheDatabaseAndJournalByNameOrPath() throws Exception {
        // A bare name resolves to the app's database folder; the journal sits beside the database
        // with "-journal" appended.
        File db = page.activity.getDatabasePath("t.db"), journal = new File(db + "-journal");
        // A second database, given by full path elsewhere in the files folder, covers deletion by
        // path.
        File other = file("dbs/p.db", ""), otherJournal = file("dbs/p.db-journal", "");
        // The database folder may not exist yet in a fresh run, so it is created before writing.
        Files.createDirectories(db.getParentFile().toPath());
        Files.write(db.toPath(), new byte[1]);
        Files.write(journal.toPath(), new byte[1]);
        page.send("App.deleteDatabase\ft.db");
        page.send("App.deleteDatabase\f" + other);
        // One check covers all four files: both databases and both journals must be gone.
        assertFalse(db.exists() || journal.exists() || other.exists() || otherJournal.exists());
    }

    @Test
    public void backgroundTaskExtractsTheSdcardAssetsThenStartsTheScript() throws Exception {
        // The task extracts into /sdcard/AndroidScript, outside the test's files folder, so the
        // finally block removes it.
        File app = new File("/sdcard/AndroidScript"), hello = new File(app, "Hello/Hello.js");
        try {
            assertEquals("true", page.send("App.startBackgroundTask\ftrue"));
            // Blocks until the page receives this prompt, which follows the extraction and the
            // script's start.
            page.await("prompt('#','_Start')");
            assertTrue(page.sent.toString(), page.sent.contains("_Run(\"OnStart()\")"));
            // The extracted file must equal the bundled asset byte for byte as text.
            assertEquals(page.send("App.readAssetFile\f/assets/sdcard/Hello/Hello.js"), text(hello));

            // Without overwrite, files already there stay
            Files.write(hello.toPath(), "mine".getBytes());
            page.sent.clear();
            page.send("App.startBackgroundTask\ffalse");
            page.await("prompt('#','_Start')");
            assertEquals("mine", text(hello));
        } finally {
            // File.delete removes only empty folders, so deletion goes from the file upward; the
            // last call removes /sdcard only if nothing else is in it.
            hello.delete();
            hello.getParentFile().delete();
            app.delete();
            app.getParentFile().delete();
        }
    }
}
