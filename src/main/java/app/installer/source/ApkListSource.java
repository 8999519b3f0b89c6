/*
 * Walks the list once with no reset. next is the index of the entry to open, and currentSize is
 * the size of the entry opened last, -1 before the first.
 */
package app.installer.source;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The given APKs, in list order.
 */
public class ApkListSource implements InstallSource {
    public final List<ApkEntry> entries;
    public int next = 0;
    public long currentSize = -1;

    public ApkListSource(List<ApkEntry> entries) {
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return next < entries.size();
    }

    @Override
    public InputStream openNextStream() throws IOException {
        // The post-increment moves past the entry before it is opened; a call after the end throws
        // IndexOutOfBoundsException.
        ApkEntry entry = entries.get(next++);
        currentSize = entry.getSize();
        return entry.openStream();
    }

    @Override
    public long getCurrentSize() {
        return currentSize;
    }
}
