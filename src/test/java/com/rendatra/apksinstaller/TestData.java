/*
 * Puts test fixtures on the Robolectric device. It reads APK bytes from the test resources, writes
 * them or zips them into files, registers packages in Robolectric's package manager with those
 * files as their source, and lays views out at phone size. The usual order is apk() for the bytes,
 * write() to place them, then install() pointing sourceDir at the written file.
 */
package com.rendatra.apksinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files and packages the tests put on the device. apks/one.apk (com.example.one, "Example One",
 * 1.3 / 3) and apks/two.apk (com.example.two, "Example Two", 2.0 / 7) were made by aapt from a
 * manifest alone.
 */
public final class TestData {
    /**
     * Only static helpers, so there are no instances.
     */
    private TestData() {
    }

    /**
     * A missing resource makes getResourceAsStream return null, so readAllBytes throws
     * NullPointerException.
     */
    public static byte[] apk(String name) throws IOException {
        try (InputStream in = TestData.class.getResourceAsStream("/apks/" + name)) {
            return in.readAllBytes();
        }
    }

    public static File write(File file, byte[] bytes) throws IOException {
        // mkdirs ignores its result, so an existing parent directory is fine.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A zip archive of the given entries, in order. */
    public static File zip(File file, Map<String, byte[]> entries) throws IOException {
        file.getParentFile().mkdirs();
        // Entries are written in the map's iteration order, so ordered content needs an ordered
        // map such as LinkedHashMap.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        return file;
    }

    /** Installs a package in Robolectric's package manager, its APK at sourceApk. */
    public static PackageInfo install(String packageName, String label, String versionName, int versionCode,
                                      File sourceApk, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.versionCode = versionCode;
        // Both times are derived from versionCode. For example, 3 gives firstInstallTime 3000 and
        // lastUpdateTime 99997, while 7 gives 7000 and 99993.
        info.firstInstallTime = versionCode * 1000L;
        info.lastUpdateTime = 100_000L - versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is set as both name and nonLocalizedLabel, so the package manager's label
        // lookup returns it.
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // With a null sourceApk, sourceDir and publicSourceDir stay unset.
        if (sourceApk != null) {
            info.applicationInfo.sourceDir = sourceApk.getPath();
            info.applicationInfo.publicSourceDir = sourceApk.getPath();
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        return info;
    }

    /** Measures and lays a view out on a phone-sized screen, as a frame would. */
    public static void layout(View view) {
        // The EXACTLY specs force a 1080 by 1920 size; a RecyclerView binds its rows only during
        // layout, so findViewHolderForAdapterPosition needs this first.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
