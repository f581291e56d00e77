// Stand-in for kellinwood zipio's ZipInput (not on Maven Central): an opened zip archive (java.util.zip)
// with its entries by name in archive order.
package kellinwood.zipio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class ZipInput {

    private final ZipFile zip;
    private final Map<String, ZioEntry> entries = new LinkedHashMap<>();

    private ZipInput(String filename) throws IOException {
        zip = new ZipFile(filename);
        zip.stream().forEach(e -> entries.put(e.getName(), new ZioEntry(zip, e)));
    }

    public static ZipInput read(String filename) throws IOException {
        return new ZipInput(filename);
    }

    public Map<String, ZioEntry> getEntries() {
        return entries;
    }

    /** The entry of that name, or null. */
    public ZioEntry getEntry(String name) {
        return entries.get(name);
    }

    /** The names of the entries under a path (the names that start with it). */
    public List<String> list(String path) {
        List<String> names = new ArrayList<>();
        for (String name : entries.keySet())
            if (name.startsWith(path))
                names.add(name);
        return names;
    }

    public void close() throws IOException {
        zip.close();
    }
}
