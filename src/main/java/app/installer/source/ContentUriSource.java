package app.installer.source;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The archive behind a content:// or file:// uri.
 */
public class ContentUriSource {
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
}
