package app.installer.source;

import android.content.Context;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Every .apk inside an .apks archive (a zip of the base APK and its splits), one stream each. The
 * archive is read once, front to back; other entries (metadata, icon) are skipped.
 */
public class ApksSource implements InstallSource {
    public final Context context;
    public final ContentUriSource archive;
    public ZipInputStream zip;
    public ZipEntry nextEntry;
    public long currentSize = -1;

    public ApksSource(Context context, ContentUriSource archive) {
        this.context = context;
        this.archive = archive;
    }

    @Override
    public boolean hasNext() throws IOException {
        if (zip == null) {
            zip = new ZipInputStream(archive.openStream());
        }
        while (nextEntry == null) {
            ZipEntry entry = zip.getNextEntry();
            if (entry == null) {
                zip.close();
                return false;
            }
            if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".apk")) {
                nextEntry = entry;
            }
        }
        return true;
    }

    @Override
    public InputStream openNextStream() throws IOException {
        if (!hasNext()) {
            throw new IOException("No APK left in " + archive.uri);
        }
        currentSize = nextEntry.getSize();
        nextEntry = null;
        // Closing the entry's stream leaves the archive open for the next entry.
        return new FilterInputStream(zip) {
            @Override
            public void close() throws IOException {
                zip.closeEntry();
            }
        };
    }

    @Override
    public long getCurrentSize() {
        return currentSize;
    }
}
