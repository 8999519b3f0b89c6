/*
 * Decides which files and folders an installer file picker should show. A regular file passes when
 * the text after its last dot, upper-cased, names an ApkFormat constant. A folder passes when it,
 * or any folder below it, holds such a file; the search goes depth first and stops at the first
 * hit. Hidden or unreadable entries are rejected only at the top level, in accept.
 */
package app.installer;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Objects;

public class ApkFileFilter implements FileFilter {
    public final boolean enabled;

    public ApkFileFilter() {
        this.enabled = true;
    }

    public final boolean isApkFile(File path) {
        String fileName = path.getName();
        int pos = fileName.lastIndexOf(".");
        String ext ;
        // The position must be above zero, so "a.apk" (pos 1) gives "apk" and then "APK", which
        // matches. A name whose only dot is the first character, such as ".apk", has no extension.
        if (pos>0){
            ext = fileName.substring(pos + 1);
        }else{
            ext = null;
        }
        if (ext == null) {
            return false;
        }
        try {
            ApkFormat.valueOf((ext).toUpperCase());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // True if the directory or any of its subdirectories holds an installable file.
    public final boolean hasApkFiles(File dir) {
        if (!enabled) return false;

        ArrayList<File> subDirectories = new ArrayList<>();
        int filesInDirectory;

        try {
            // listFiles returns null for a non-directory or on an I/O error; requireNonNull turns
            // that into an exception, which is counted as zero matching files. The same pass
            // collects the subdirectories.
            filesInDirectory = Objects.requireNonNull(dir.listFiles(src -> {
                boolean isValid;
                if (src.isFile()) {
                    isValid = !src.getName().equals(".nomedia") && isApkFile(src);
                } else {
                    if (src.isDirectory()) subDirectories.add(src);
                    isValid = false;
                }
                return isValid;
            })).length;
        } catch (Exception e) {
            e.getMessage();
            filesInDirectory = 0;
        }

        // Files in this folder are checked before any subfolder, so nested folders are opened only
        // when this one holds no match.
        if (filesInDirectory > 0) {
            dir.toString();
            return true;
        } else {
            for (File subDir : subDirectories) {
                if (hasApkFiles(subDir)) {
                    subDir.toString();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean accept(File file) {
        boolean isValid;

        if (file.isHidden() || !file.canRead()) {
            isValid = false;
        } else if (file.isDirectory()) {
            isValid = hasApkFiles(file);
        } else {
            isValid = isApkFile(file);
        }

        return isValid;
    }

    public enum ApkFormat {
        APK("apk"),
        APKS("apks"),
        XAPK("xapk");

        ApkFormat(String ext) {
        }
    }
}
