/*
 * Builds a BackupManifest for an installed package. buildManifest looks the package up with the
 * package manager, so a package that is not installed ends the call with NameNotFoundException.
 * Reads that need newer platforms are guarded by ApkUtils.isSdkAtLeast: getLongVersionCode needs
 * Android P and the minSdkVersion field needs Android N. Gson writes backupComponents under the
 * key backup_components.
 */
package app.detail.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build.VERSION_CODES;

import app.ads.ui.ApkUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BackupManifest {

    @SerializedName("backup_components")
    public List<BackupComponent> backupComponents;

    public static class BackupComponent {

        public BackupComponent(String fileName, long checksum, ComponentOrigin origin) {

        }
    }

    public static BackupManifest buildManifest(Context context, String packageName, long time) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

        BackupManifest m = new BackupManifest();
        // The package details are read but not stored in the manifest
        String installedPackageName = packageInfo.packageName;
        packageInfo.applicationInfo.loadLabel(pm).toString();
        if (ApkUtils.isSdkAtLeast(VERSION_CODES.P)) {
            packageInfo.getLongVersionCode();
        }
        if (ApkUtils.isSdkAtLeast(VERSION_CODES.N)) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            int minSdkVersion = applicationInfo.minSdkVersion;
            int targetSdkVersion = applicationInfo.targetSdkVersion;
        }
        String[] splits = packageInfo.applicationInfo.splitPublicSourceDirs;
        return m;
    }
}
