// Stand-in for kellinwood zipio's ZioEntry (not on Maven Central): one zip entry, read from an opened
// ZipInput, made from a file (stored as is, uncompressed) or from the bytes written to its output stream
// (deflated).
package kellinwood.zipio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZioEntry {

    private final String name;
    private ZipFile zip;
    private ZipEntry source;
    private byte[] fileData;
    private ByteArrayOutputStream data;

    public ZioEntry(String name) {
        this.name = name;
    }

    public ZioEntry(String name, String sourceDataFile) throws IOException {
        this.name = name;
        fileData = Files.readAllBytes(Paths.get(sourceDataFile));
    }

    ZioEntry(ZipFile zip, ZipEntry source) {
        this.name = source.getName();
        this.zip = zip;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public InputStream getInputStream() throws IOException {
        return zip.getInputStream(source);
    }

    public OutputStream getOutputStream() {
        data = new ByteArrayOutputStream();
        return data;
    }

    void writeTo(ZipOutputStream out) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        byte[] bytes = fileData != null ? fileData : data.toByteArray();
        if (fileData != null) {
            CRC32 crc = new CRC32();
            crc.update(bytes);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(bytes.length);
            entry.setCrc(crc.getValue());
        }
        out.putNextEntry(entry);
        out.write(bytes);
        out.closeEntry();
    }
}
