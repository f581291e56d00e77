// Stand-in for kellinwood zipsigner's CustomKeySigner (not on Maven Central): signs a zip with a key
// taken from a key store file (PKCS12, or JKS, which the JDK's PKCS12 key store also reads). The
// signature algorithm asked for is not used: ZipSigner signs with SHA256withRSA, since jar verifiers
// treat MD5 signatures as unsigned.
package kellinwood.security.zipsigner.optional;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import kellinwood.security.zipsigner.ZipSigner;

public class CustomKeySigner {

    public static void signZip(ZipSigner zipSigner, String keystorePath, char[] keystorePw, String certAlias,
            char[] certPw, String signatureAlgorithm, String inputZipFilename, String outputZipFilename)
            throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, keystorePw);
        }
        zipSigner.setKeys((KeyStore.PrivateKeyEntry) keyStore.getEntry(certAlias, new KeyStore.PasswordProtection(certPw)));
        zipSigner.signZip(inputZipFilename, outputZipFilename);
    }
}
