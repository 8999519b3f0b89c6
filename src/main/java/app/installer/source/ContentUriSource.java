package app.installer.source;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The archive or APK behind a content:// or file:// uri; its length is not known beforehand.
 */
public class ContentUriSource implements ApkEntry {
    public final Context context;
    public final Uri uri;

    public ContentUriSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public InputStream openStream() throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }

    @Override
    public long getSize() {
        return -1;
    }
}
