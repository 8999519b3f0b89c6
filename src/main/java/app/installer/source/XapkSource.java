package app.installer.source;

import android.content.Context;

/**
 * Every .apk inside an .xapk archive (a zip of the APKs with a manifest.json, an icon and maybe
 * OBB files), one stream each; the other entries are skipped as in an .apks archive.
 */
public class XapkSource extends ApksSource {
    public XapkSource(Context context, ContentUriSource archive) {
        super(context, archive);
    }
}
