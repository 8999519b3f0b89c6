package app.installer.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * One APK of an install.
 */
public interface ApkEntry {
    InputStream openStream() throws IOException;

    long getSize();
}
