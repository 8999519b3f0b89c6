/*
 * Describes one app, installed or found in a backup, and finds its icon. loadIcon first tries a
 * cached PNG in the cache directory. Next it asks the package manager for an installed app, or
 * reads the backup file in the download folder's ApksInstallerBackUp directory for the package.
 * Its context comes from App.instance, so that must be set before any call. When no source has the
 * package, null is returned.
 */
package app.detail.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import app.ads.ui.ApkUtils;

import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.base.App;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class AppEntry implements Serializable {
    public String appName;
    public int versionCode;
    public String versionName;
    public String packageName;
    public long installTime;
    public long updateTime;
    public boolean fromBackup;
    public boolean checked = false;


    public Drawable loadIcon() {
        Context context = App.instance;
        File icons = new File(context.getCacheDir(), packageName);
        // The cache name joins package and version code: package a.b at version 7 is looked up as
        // a.b/a.b-7.png under the cache directory.
        String fileName = packageName + "-" + versionCode + "." + Bitmap.CompressFormat.PNG.name().toLowerCase();
        File icon = new File(icons, fileName);
        Drawable drawable = null;
        if (icon.exists()) {
            drawable = Drawable.createFromPath(icon.getPath());
        } else {
            if (!fromBackup) {
                try {
                    drawable = context.getPackageManager().getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // An app that is no longer installed gives no icon rather than an exception.
                    return null;
                }
            } else {
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File apkFile = new File(downloadDir, "ApksInstallerBackUp/" + packageName);
                File[] files = apkFile.listFiles();
                if (files != null && files.length > 0) {
                    // Only the first entry that listFiles returns is used, and listFiles gives no
                    // fixed order.
                    File apk = files[0];
                    String extension = ApkUtils.getExtension(apk.getName());
                    Drawable defaultDrawable = ApkUtils.loadApkIcon(context, apk.getPath());
                    if (extension.equals("apk")) {
                        drawable = ApkUtils.loadApkIcon(context, apk.getPath());
                    } else if (extension.equals("apks")) {
                        // An .apks backup is a zip. It is copied to a second file and unpacked
                        // into a folder named after that copy. The code then looks for icon.png,
                        // and failing that for the icon inside base.apk.
                        Drawable fallbackDrawable = context.getResources().getDrawable(R.mipmap.ic_launcher, null);
                        // Extract a copy of the archive and take the icon from its contents
                        File out = new File(apk.getParent(), Objects.requireNonNull(ApkUtils.getArchiveName(apk.getName())));
                        // Leftovers from an earlier run are removed first, so the copy and the
                        // unpacked folder hold only this archive.
                        if (out.exists())
                            out.delete();
                        ApkUtils.copyFile(apk, out);
                        File extractDir = new File(apk.getParent(), Objects.requireNonNull(ApkUtils.getNameWithoutExtension(out.getName())));
                        if (extractDir.exists())
                            ApkUtils.deleteRecursively(extractDir);
                        ApkUtils.unzip(out, extractDir);
                        icon = new File(extractDir, "icon.png");
                        if (icon.exists()) {
                            drawable = Drawable.createFromPath(icon.getPath());
                        } else {
                            File baseFile = new File(extractDir, "base.apk");
                            String apkPath = baseFile.getPath();
                            try {
                                PackageManager pm = context.getPackageManager();
                                PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
                                if (packageInfo != null) {
                                    // getPackageArchiveInfo leaves the source paths unset, and
                                    // loadIcon reads resources from them, so both point at
                                    // base.apk.
                                    packageInfo.applicationInfo.sourceDir = apkPath;
                                    packageInfo.applicationInfo.publicSourceDir = apkPath;
                                    drawable = packageInfo.applicationInfo.loadIcon(pm);
                                }
                            } catch (Exception e) {
                                // Only an exception gives the launcher icon; a null PackageInfo
                                // leaves drawable null.
                                drawable = fallbackDrawable;
                            }
                        }
                        // Both the copy and the folder are deleted whatever icon was found.
                        out.delete();
                        ApkUtils.deleteRecursively(extractDir);
                    } else {
                        // Any other extension uses the icon already read by loadApkIcon.
                        drawable = defaultDrawable;
                    }
                }
            }
        }
        return drawable;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isFromBackup() {
        return fromBackup;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setFromBackup(boolean fromBackup) {
        this.fromBackup = fromBackup;
    }
}
