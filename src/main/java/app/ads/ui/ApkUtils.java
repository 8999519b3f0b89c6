package app.ads.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ImageView;

import com.rendatra.apksinstaller.base.App;

import app.detail.model.AppEntry;
import app.installer.model.ApkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File, package and device helpers shared by the screens. The static members need no instance;
 * formatTime formats with the user's date and time settings of the given context.
 */
public class ApkUtils {
    public Context context;

    public ApkUtils(Context context) {
        this.context = context;
    }

    /**
     * Date and time in the user's own format, for example "12/17/2026 9:41 AM".
     */
    public String formatTime(long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The text after the last dot, in the case it is written in ("a.APK" gives "APK"). Null when
     * the name has no dot, or only a leading one.
     */
    public static String getExtension(String name) {
        int pos = name.lastIndexOf('.');
        return pos > 0 ? name.substring(pos + 1) : null;
    }

    /**
     * The name of the temporary copy an .apks is unpacked from: "a.apks" gives "a.zip".
     */
    public static String getArchiveName(String name) {
        return getNameWithoutExtension(name) + ".zip";
    }

    /**
     * The name without its extension, the folder an archive unpacks into: "a.zip" gives "a".
     */
    public static String getNameWithoutExtension(String name) {
        int pos = name.lastIndexOf('.');
        return pos > 0 ? name.substring(0, pos) : name;
    }

    /**
     * An Android system property, read through the hidden SystemProperties class. Empty when the
     * property is unset or cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * The CRC-32 of the stream's bytes, read to the end; the stream is closed.
     */
    public static long getCrc32(InputStream in) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream stream = in) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = stream.read(buffer)) > 0) {
                crc.update(buffer, 0, count);
            }
        }
        return crc.getValue();
    }

    /**
     * Writes the stream to the file and closes it. A failure is logged, not thrown.
     */
    public static void copyStreamToFile(InputStream in, File file) {
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            copyStream(source, out);
        } catch (IOException e) {
            Log.e("ApkUtils", "copy to " + file + " failed", e);
        }
    }

    public static void copyFile(File from, File to) {
        try {
            copyStreamToFile(new FileInputStream(from), to);
        } catch (IOException e) {
            Log.e("ApkUtils", "copy of " + from + " failed", e);
        }
    }

    /**
     * Copies what the uri points at into a new file in the cache directory.
     */
    public static File copyUriToTempFile(Context context, Uri uri) throws IOException {
        File file = File.createTempFile("copy", ".tmp", context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            copyStream(in, out);
        }
        return file;
    }

    /**
     * Extracts every entry of the zip file into dir, keeping the entries' folders. A failure is
     * logged, and what was extracted so far stays.
     */
    public static void unzip(File zip, File dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copyStream(in, out);
                }
            }
        } catch (IOException e) {
            Log.e("ApkUtils", "unzip of " + zip + " failed", e);
        }
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * True when Downloads/ApksInstallerBackUp/&lt;pkg&gt; holds a file.
     */
    public static boolean hasBackup(String packageName) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] files = new File(downloadDir, "ApksInstallerBackUp/" + packageName).listFiles(File::isFile);
        return files != null && files.length > 0;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Apps installed from several APKs (a base and its splits).
     */
    public static boolean isSplitApp(Context context, String packageName) {
        try {
            String[] splits = context.getPackageManager().getApplicationInfo(packageName, 0).splitPublicSourceDirs;
            return splits != null && splits.length > 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The label of an installed app, or null when the package is unknown.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * An entry for the installed package, or null when it is not installed.
     */
    public static AppEntry getAppEntry(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            AppEntry appEntry = new AppEntry();
            appEntry.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
            appEntry.setPackageName(packageInfo.packageName);
            appEntry.setVersionName(packageInfo.versionName);
            appEntry.setVersionCode(packageInfo.versionCode);
            appEntry.setInstallTime(packageInfo.firstInstallTime);
            appEntry.setUpdateTime(packageInfo.lastUpdateTime);
            return appEntry;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Starts the app's launcher activity, when it has one.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The PackageInfo of an archive file, or null when it cannot be read.
     */
    public static PackageInfo getArchiveInfo(PackageManager pm, String path) {
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
        if (packageInfo != null) {
            // Labels and icons are read from the archive itself.
            packageInfo.applicationInfo.sourceDir = path;
            packageInfo.applicationInfo.publicSourceDir = path;
        }
        return packageInfo;
    }

    /**
     * The version code of an archive file, or 0 when it cannot be read.
     */
    public static int getApkVersionCode(Context context, String path) {
        PackageInfo packageInfo = getArchiveInfo(context.getPackageManager(), path);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static Drawable loadApkIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = getArchiveInfo(pm, path);
        return packageInfo == null ? null : packageInfo.applicationInfo.loadIcon(pm);
    }

    /**
     * Label, package, version and icon of an archive file. A file that cannot be read (an .apks
     * or .xapk, a broken file) gives package "???" with an empty name and version.
     */
    public static ApkInfo getApkInfo(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = getArchiveInfo(pm, file.getPath());
        if (packageInfo == null) {
            return new ApkInfo(file.getName(), "???", "", null, 0, "", file, 0);
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        String versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
        return new ApkInfo(file.getName(), packageInfo.packageName, applicationInfo.loadLabel(pm).toString(),
                drawableToBytes(applicationInfo.loadIcon(pm)), packageInfo.versionCode, versionName, file, 0);
    }

    /**
     * Null for no drawable: AppEntry.loadIcon finds none for an app that has no icon left.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The drawable as PNG bytes; null for no drawable.
     */
    public static byte[] drawableToBytes(Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes the bitmap as &lt;dir&gt;/&lt;name&gt;.png; with no bitmap nothing is written.
     */
    public static void saveBitmap(File dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ApkUtils", "saving " + name + " failed", e);
        }
    }

    /**
     * Shows the image in grey; clearColorFilter brings the colours back.
     */
    public static void setGrayscale(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * This app's store page.
     */
    public static Uri getAppLink() {
        return Uri.parse("https://play.google.com/store/apps/details?id=" + App.instance.getPackageName());
    }

    /**
     * Opens this app's store page.
     */
    public static void rateApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, getAppLink()));
    }
}
