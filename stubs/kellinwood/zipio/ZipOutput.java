// Stand-in for kellinwood zipio's ZipOutput (not on Maven Central): a zip archive being written
// (java.util.zip), one ZioEntry at a time.
package kellinwood.zipio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class ZipOutput {

    private final ZipOutputStream out;

    public ZipOutput(File outputFile) throws IOException {
        out = new ZipOutputStream(new FileOutputStream(outputFile));
    }

    public void write(ZioEntry entry) throws IOException {
        entry.writeTo(out);
    }

    public void close() throws IOException {
        out.close();
    }
}
