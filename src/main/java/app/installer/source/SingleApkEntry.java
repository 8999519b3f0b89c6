/*
 * Serves one APK file on disk as an ApkEntry: each openStream call opens a new FileInputStream on
 * it, and getSize reports the file's current length.
 */
package app.installer.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An APK file.
 */
public class SingleApkEntry implements ApkEntry {
    public final File file;

    public SingleApkEntry(File file) {
        this.file = file;
    }

    @Override
    public InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public long getSize() {
        return file.length();
    }
}
