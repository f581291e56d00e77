/*
 * Builds and signs APK-style zip archives. It can create a keystore holding an RSA key, sign an
 * archive with ZipSigner, open an existing zip to list or extract entries, and create a new zip to
 * which files and strings are added as entries. An instance holds one input zip from openZip and
 * one output zip from createZip. extractEntry and listEntries need openZip first, addFile and
 * writeEntry need createZip first, and close() closes both. The static keystore helpers write the
 * aliases "alias_name" and "androiddebugkey", which signApk picks again from the keystore path.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import kellinwood.security.zipsigner.ZipSigner;
import kellinwood.security.zipsigner.optional.CertCreator;
import kellinwood.security.zipsigner.optional.CustomKeySigner;
import kellinwood.security.zipsigner.optional.DistinguishedNameValues;
import kellinwood.zipio.ZioEntry;
import kellinwood.zipio.ZipInput;
import kellinwood.zipio.ZipOutput;

public final class ZipTool implements IBase {

    public ZipTool(IEvent owner) {
    }

    public static void createKeystore(String keystorePath, String password, String commonName, String certificateOrg) {
        // One password protects both the keystore and the key, which matches signApk passing one
        // password for both.
        char[] keystorePassword = password.toCharArray();
        char[] keyPassword = password.toCharArray();
        DistinguishedNameValues distinguishedNameValues = new DistinguishedNameValues();
        distinguishedNameValues.setCommonName(commonName);
        // certificateOrg fills both the organizational unit and the organization fields.
        distinguishedNameValues.setOrganizationalUnit(certificateOrg);
        distinguishedNameValues.setOrganization(certificateOrg);
        distinguishedNameValues.setCountry("US");
        Log.d(logTag, "Creating key store: " + keystorePath);
        // Creates a 2048-bit RSA key with alias "alias_name", signed with SHA256withRSA; signApk uses
        // the same alias for non-debug keystores.
        CertCreator.createKeystoreAndKey(keystorePath, keystorePassword, "RSA", 2048, "alias_name", keyPassword, "SHA256withRSA", 30, distinguishedNameValues);
    }

    static private String logTag = "Nxt";

    public static boolean signApk(String inputApkName, String outputApkName, String keystoreFilename, String password) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, GeneralSecurityException {
        // With no keystore, the archive is signed in ZipSigner's "media" key mode; exceptions on
        // this path propagate to the caller instead of returning false.
        if (keystoreFilename == null) {
            ZipSigner zipSigner = new ZipSigner();
            zipSigner.setKeymode("media");
            zipSigner.signZip(inputApkName, outputApkName);
        } else {
            ZipSigner zipSigner = new ZipSigner();

            char[] keystorePassword = password.toCharArray();
            // A path containing "debug.keystore" selects the alias written by createDebugKeystore,
            // and any other path selects the one written by createKeystore; for example,
            // "/x/debug.keystore" signs with "androiddebugkey".
            String alias = keystoreFilename.indexOf("debug.keystore") >= 0 ? "androiddebugkey" : "alias_name";
            char[] keyPassword = password.toCharArray();
            Log.d(logTag, "Signing APK: " + keystoreFilename);
            // Failures on the keystore path are logged and returned as false, so callers must
            // check the result rather than rely on an exception.
            try {
                CustomKeySigner.signZip(zipSigner, keystoreFilename, keystorePassword, alias, keyPassword, "SHA256withRSA",
                        inputApkName, outputApkName);
            } catch (Exception e) {
                Log.e(logTag, "Failed to sign APK", e);
                return false;
            }
        }
        Log.d(logTag, "Signed OK");
        return true;
    }

    public static void createDebugKeystore(String keystorePath) {
        // The alias matches the one signApk picks for paths containing "debug.keystore"; the
        // caller must pass this same password when signing.
        String password = "android";
        char[] keystorePassword = password.toCharArray();
        char[] keyPassword = password.toCharArray();
        DistinguishedNameValues distinguishedNameValues = new DistinguishedNameValues();
        distinguishedNameValues.setCommonName("Android Debug");
        distinguishedNameValues.setOrganization("Android");
        distinguishedNameValues.setCountry("US");
        Log.d(logTag, "Creating debug key store: " + keystorePath);
        CertCreator.createKeystoreAndKey(keystorePath, keystorePassword, "RSA", 2048, "androiddebugkey", keyPassword, "SHA256withRSA", 30, distinguishedNameValues);
    }

    @Override
    public final void SetId(String id) {
    }

    public final void close() throws IOException {
        // Output is closed before input. Either may be null if its zip was never created or
        // opened, and both fields keep their objects after closing.
        if (output != null)
            output.close();
        if (input != null)
            input.close();
    }

    public final void createZip(String name) throws IOException {
        Log.d(logTag, "Creating zip file " + name);
        // Later addFile and writeEntry calls write their entries into this output until close().
        output = new ZipOutput(new File(name));
    }

    public final void extractEntry(String entryName, String newFile) throws IOException {
        Log.d(logTag, "Fetching zip entry" + entryName);
        // Looks the named entry up in the zip opened by openZip.
        InputStream in = input.getEntry(entryName).getInputStream();
        Log.d(logTag, "Creating new file" + newFile);
        int len;
        OutputStream out = new FileOutputStream(newFile);
        Log.d(logTag, "Writing file...");
        byte buf[] = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1; a 2500-byte entry takes reads of 1024,
        // 1024 and 452 bytes.
        while ((len = in.read(buf)) != -1)
            out.write(buf, 0, len);
        out.flush();
        out.close();
        in.close();
    }

    public final void prepareFile(String file, String newFile, String appName, String appId, String publicAppId, String optimize) throws IOException {
        // The lowercased result is discarded.
        optimize.toLowerCase();
        // Reads the whole file into memory and writes it unchanged to newFile.
        byte[] data = FileUtils.readFile(file);
        FileUtils.writeFile(newFile, data);
    }

    public final void openZip(String name) throws IOException {
        Log.d(logTag, "Opening zip file " + name);
        // The opened zip stays in input for extractEntry, listEntries and close.
        input = ZipInput.read(name);
        int count = input.getEntries().size();
        Log.d(logTag, "zip entry count = " + count);
    }

    public final void addFile(String entryName, String file) throws IOException {
        // Extensions are matched anywhere in the lowercased name, so "Icon.PNG" and "a.png.bak"
        // both take the first branch.
        String lowerName = entryName.toLowerCase();
        ZioEntry entry = null;
        // Media and resource tables are copied from the file as is, other entries are read into memory first
        if (lowerName.indexOf(".png") >= 0 || lowerName.indexOf(".jpg") >= 0 || lowerName.indexOf(".arsc")>=0
                || lowerName.indexOf(".mp3") >= 0 || lowerName.indexOf(".ogg") >= 0) {
            entry = new ZioEntry(entryName, file);
            output.write(entry);
        } else {
            // Other files are read fully into memory and written through the entry's output stream
            // before the entry is added to the output.
            byte[] data = FileUtils.readFile(file);
            entry = new ZioEntry(entryName);
            OutputStream os = entry.getOutputStream();
            os.write(data);
            output.write(entry);
        }
    }

    private ZipOutput output;
    private ZipInput input;

    public final String listEntries(String type) {
        String list = "";
        // A null or empty type lists every entry name; any other type is passed to input.list, and
        // the names it returns are listed instead.
        if (type == null || type.equals(""))
            for (ZioEntry e : input.getEntries().values()) {
                // A comma goes before every name except the first, giving for example
                // "a.txt,res/b.png" with no trailing comma.
                if (list.length() > 0) list += ",";
                list += e.getName();
            }
        else
            for (String n : input.list(type)) {
                if (list.length() > 0) list += ",";
                list += n;
            }
        return list;
    }

    public final void writeEntry(String entryName, String data) throws IOException {
        ZioEntry entry = new ZioEntry(entryName);
        OutputStream os = entry.getOutputStream();
        // getBytes() encodes the text in the platform default charset.
        os.write(data.getBytes());
        output.write(entry);
    }
}
