// Stand-in for kellinwood zipsigner's CertCreator (not on Maven Central): makes a key pair with a
// self-signed X.509 certificate (BouncyCastle) and writes it to a new PKCS12 key store (java.security).
package kellinwood.security.zipsigner.optional;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class CertCreator {

    public static void createKeystoreAndKey(String storePath, char[] storePass, String keyAlgorithm, int keySize,
            String keyName, char[] keyPass, String certSignatureAlgorithm, int certValidityYears,
            DistinguishedNameValues distinguishedNameValues) {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, storePass);
            keyStore.setEntry(keyName, createKey(keyAlgorithm, keySize, certSignatureAlgorithm, certValidityYears,
                    distinguishedNameValues), new KeyStore.PasswordProtection(keyPass));
            try (OutputStream out = new FileOutputStream(storePath)) {
                keyStore.store(out, storePass);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new key pair with a self-signed certificate for the given name, valid from now. */
    public static KeyStore.PrivateKeyEntry createKey(String keyAlgorithm, int keySize, String certSignatureAlgorithm,
            int certValidityYears, DistinguishedNameValues distinguishedNameValues) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
        generator.initialize(keySize);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = distinguishedNameValues.getX500Name();
        Calendar notAfter = Calendar.getInstance();
        notAfter.add(Calendar.YEAR, certValidityYears);
        try {
            Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                    new BigInteger(64, new SecureRandom()), new Date(), notAfter.getTime(), name, keyPair.getPublic())
                    .build(new JcaContentSignerBuilder(certSignatureAlgorithm).build(keyPair.getPrivate())));
            return new KeyStore.PrivateKeyEntry(keyPair.getPrivate(), new Certificate[] {cert});
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
