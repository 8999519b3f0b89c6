package app.installer.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * The APKs of one install, read one after the other: each openNextStream gives the next APK, and
 * getCurrentSize its length in bytes (-1 when unknown).
 */
public interface InstallSource {
    boolean hasNext() throws IOException;

    InputStream openNextStream() throws IOException;

    long getCurrentSize();
}
