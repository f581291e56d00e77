// Stand-in for kellinwood zipsigner's ZipSigner (not on Maven Central): signs a zip as a jar (APK
// signature scheme v1). The copy gets META-INF/MANIFEST.MF with the SHA-256 digest of each entry,
// META-INF/CERT.SF with the digests of the manifest and of each of its sections, and META-INF/CERT.RSA,
// a PKCS#7 block (BouncyCastle) with the certificate and the SHA256withRSA signature of CERT.SF.
// A key mode ("media", ...) names a built-in key: here a self-signed RSA key made for the mode.
package kellinwood.security.zipsigner;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kellinwood.security.zipsigner.optional.CertCreator;
import kellinwood.security.zipsigner.optional.DistinguishedNameValues;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class ZipSigner {

    private KeyStore.PrivateKeyEntry key;

    /**
     * Unlike the library, whose key modes load keys shipped with it, each call here generates a
     * new key pair and self-signed certificate, so two zips signed in the same mode carry
     * different certificates.
     */
    public void setKeymode(String km) throws GeneralSecurityException {
        DistinguishedNameValues name = new DistinguishedNameValues();
        name.setCommonName(km);
        key = CertCreator.createKey("RSA", 2048, "SHA256withRSA", 30, name);
    }

    public void setKeys(KeyStore.PrivateKeyEntry key) {
        this.key = key;
    }

    public void signZip(String inputZipFilename, String outputZipFilename) throws IOException, GeneralSecurityException {
        try (ZipFile in = new ZipFile(inputZipFilename)) {
            List<ZipEntry> entries = new ArrayList<>();
            ByteArrayOutputStream manifest = new ByteArrayOutputStream();
            ByteArrayOutputStream sections = new ByteArrayOutputStream();
            attribute(manifest, "Manifest-Version", "1.0");
            manifest.write('\r');
            manifest.write('\n');
            for (ZipEntry entry : Collections.list(in.entries())) {
                if (entry.isDirectory() || entry.getName().matches("META-INF/(MANIFEST\\.MF|[^/]+\\.(SF|RSA|DSA|EC))"))
                    continue;
                entries.add(entry);
                byte[] section;
                try (InputStream data = in.getInputStream(entry)) {
                    section = section(entry.getName(), MessageDigest.getInstance("SHA-256").digest(data.readAllBytes()));
                }
                manifest.write(section);
                sections.write(section(entry.getName(), MessageDigest.getInstance("SHA-256").digest(section)));
            }
            ByteArrayOutputStream sf = new ByteArrayOutputStream();
            attribute(sf, "Signature-Version", "1.0");
            attribute(sf, "SHA-256-Digest-Manifest",
                    Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(manifest.toByteArray())));
            sf.write('\r');
            sf.write('\n');
            sections.writeTo(sf);
            byte[] block = signatureBlock(sf.toByteArray());

            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputZipFilename))) {
                put(out, "META-INF/MANIFEST.MF", manifest.toByteArray());
                put(out, "META-INF/CERT.SF", sf.toByteArray());
                put(out, "META-INF/CERT.RSA", block);
                for (ZipEntry entry : entries) {
                    ZipEntry copy = new ZipEntry(entry);
                    if (copy.getMethod() == ZipEntry.DEFLATED)
                        copy.setCompressedSize(-1);
                    out.putNextEntry(copy);
                    try (InputStream data = in.getInputStream(entry)) {
                        data.transferTo(out);
                    }
                    out.closeEntry();
                }
            }
        }
    }

    /** A manifest line, cut into lines of at most 72 bytes. */
    private static void attribute(ByteArrayOutputStream out, String name, String value) {
        byte[] line = (name + ": " + value).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < line.length; i += 70) {
            if (i > 0)
                out.write(' ');
            out.write(line, i, Math.min(70, line.length - i));
            out.write('\r');
            out.write('\n');
        }
    }

    private static byte[] section(String name, byte[] digest) {
        ByteArrayOutputStream section = new ByteArrayOutputStream();
        attribute(section, "Name", name);
        attribute(section, "SHA-256-Digest", Base64.getEncoder().encodeToString(digest));
        section.write('\r');
        section.write('\n');
        return section.toByteArray();
    }

    private byte[] signatureBlock(byte[] sf) throws IOException, GeneralSecurityException {
        X509Certificate cert = (X509Certificate) key.getCertificate();
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .setDirectSignature(true)
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivateKey()), cert));
            generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            return generator.generate(new CMSProcessableByteArray(sf), false).getEncoded("DER");
        } catch (OperatorCreationException | CMSException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }
}
