/*
 * Tests AppDetailActivity under Robolectric, both for com.example.one installed from a written APK
 * and for one kept only as a backup. The tests cover its details and menu, backing up to .apk or
 * .apks, listing and restoring backups, deleting them, and uninstalling. The RecordingSession
 * shadow stores PackageInstaller writes and commits in InstallDevice's static fields.
 * InstallDevice.answer then sends a status through the committed IntentSender and runs the
 * services it starts. Backups live under Downloads/ApksInstallerBackUp/<package>.
 */
package com.rendatra.apksinstaller.appmanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rendatra.apksinstaller.AppHost;
import com.rendatra.apksinstaller.InstallDevice;
import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.TestData;

import app.ads.ui.ApkUtils;
import app.ads.ui.UninstalledAppStore;
import app.detail.model.AppEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallDevice.RecordingSession.class)
public class AppDetailTest {
    /**
     * This is the backup folder of com.example.one; the split-app test reads its sibling folder
     * for com.example.two.
     */
    private File backups;
    /**
     * This app-private directory holds the APK files whose paths install() records as sourceDir.
     */
    private File installed;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // InstallDevice keeps its files and commits in static fields, so they are cleared for each
        // test.
        InstallDevice.reset();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        backups = new File(downloads, "ApksInstallerBackUp/com.example.one");
        installed = RuntimeEnvironment.getApplication().getDir("installed", 0);
    }

    /**
     * The AppEntry travels as the extraAppInfo extra. settle runs the loading work, and laying out
     * rvBackup makes its rows available to findViewHolderForAdapterPosition.
     */
    private AppDetailActivity open(AppEntry entry) {
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("extraAppInfo", entry)).setup().get();
        AppHost.settle();
        TestData.layout(activity.rvBackup);
        return activity;
    }

    /**
     * Registers com.example.one as 1.3 / 3 with one.apk written to installed/one/base.apk, then
     * builds the entry through ApkUtils.getAppEntry, as the app would.
     */
    private AppDetailActivity openInstalledOne() throws Exception {
        TestData.install("com.example.one", "Example One", "1.3", 3,
                TestData.write(new File(installed, "one/base.apk"), TestData.apk("one.apk")), false);
        return open(ApkUtils.getAppEntry(RuntimeEnvironment.getApplication(), "com.example.one"));
    }

    /**
     * The package is not in the package manager; it is flagged fromBackup and exists only in
     * UninstalledAppStore.
     */
    private AppDetailActivity openBackupOnlyOne() {
        AppEntry entry = new AppEntry();
        entry.setAppName("Example One");
        entry.setPackageName("com.example.one");
        entry.setVersionName("1.3");
        entry.setFromBackup(true);
        UninstalledAppStore.getInstance(RuntimeEnvironment.getApplication()).addUninstalledApp(entry);
        return open(entry);
    }

    /**
     * The modification time set here is what the list shows as the backup time and is what the
     * restore message is checked against.
     */
    private File backup(String name, String apk, long time) throws Exception {
        File file = TestData.write(new File(backups, name), TestData.apk(apk));
        file.setLastModified(time);
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The confirming button in these dialogs has the id bt_open_developer_setting; settle runs the
     * work the click starts.
     */
    private static void confirm() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.bt_open_developer_setting).performClick();
        AppHost.settle();
    }

    @Test
    public void showsTheAppAndItsMenu() throws Exception {
        AppDetailActivity activity = openInstalledOne();
        assertEquals("Example One", activity.tvAppName.getText().toString());
        assertEquals("Version: 1.3", activity.tvAppVersion.getText().toString());
        assertEquals("com.example.one", activity.tvPackageName.getText().toString());
        // No backup version line is shown before any backup exists.
        assertEquals(View.GONE, activity.tvBackupVersion.getVisibility());

        activity.ivMore.performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // An installed app's menu has two items; the backup-only case checked below has one.
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        menu.getOnMenuItemClickListener().onMenuItemClick(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item_system_setting));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.example.one", settings.getDataString());

        // An app kept only as a backup can't be launched.
        AppDetailActivity backupOnly = openBackupOnlyOne();
        assertEquals(View.VISIBLE, backupOnly.btRestoreFromLastBackup.getVisibility());
        assertEquals(View.INVISIBLE, backupOnly.btBackup.getVisibility());
        backupOnly.ivMore.performClick();
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
    }

    @Test
    public void backsUpASingleApkAndListsItWithTimeVersionAndSize() throws Exception {
        AppDetailActivity activity = openInstalledOne();
        activity.btBackup.performClick();
        // The backup runs as background work, so nothing is on disk until settle.
        AppHost.settle();

        File[] files = backups.listFiles();
        assertEquals(1, files.length);
        // The expected name is <label>_<versionName>(<digits>).apk, for example Example
        // One_1.3(1000).apk as in the other tests.
        assertTrue(files[0].getName().matches("Example One_1\\.3\\(\\d+\\)\\.apk"));
        assertArrayEquals(TestData.apk("one.apk"), java.nio.file.Files.readAllBytes(files[0].toPath()));
        assertEquals(View.VISIBLE, activity.tvBackupVersion.getVisibility());
        assertEquals(View.GONE, activity.pbBackingUp.getVisibility());
        TestData.layout(activity.rvBackup);
        View row = activity.rvBackup.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1.3 (3)", text(row, R.id.tv_back_up_version));
        // The manifest-only APK is far under a tenth of a megabyte, so its size shows as 0.0 MB.
        assertEquals("0.0 MB", text(row, R.id.tv_back_up_size));
        // The expected time comes from the activity's own formatTime, so the check does not depend
        // on the time zone or format.
        assertEquals(activity.fileHelper.formatTime(files[0].lastModified()), text(row, R.id.tv_back_up_time));
        assertEquals(View.VISIBLE, row.findViewById(R.id.bt_restore).getVisibility());
    }

    @Test
    public void backsUpASplitAppAsAnApksArchive() throws Exception {
        File base = TestData.write(new File(installed, "two/base.apk"), TestData.apk("two.apk"));
        File split = TestData.write(new File(installed, "two/split_config.en.apk"), TestData.apk("one.apk"));
        PackageInfo info = TestData.install("com.example.two", "Example Two", "2.0", 7, base, false);
        // The split file holds one.apk's bytes; only its name and place in the archive are
        // checked.
        info.applicationInfo.splitPublicSourceDirs = new String[]{split.getPath()};
        AppDetailActivity activity = open(ApkUtils.getAppEntry(RuntimeEnvironment.getApplication(), "com.example.two"));

        activity.btBackup.performClick();
        AppHost.settle();
        File[] files = new File(backups.getParentFile(), "com.example.two").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(").apks"));
        List<String> entries = new ArrayList<>();
        // Reading each STORED entry to its end checks its size and CRC.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(files[0]))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                entries.add(entry.getName());
                // Each entry must be STORED, and reading it to the end makes ZipInputStream verify
                // its size and CRC.
                assertEquals(ZipEntry.STORED, entry.getMethod());
                byte[] bytes = zip.readAllBytes();
                if (entry.getName().equals("base.apk")) {
                    assertArrayEquals(TestData.apk("two.apk"), bytes);
                }
            }
        }
        // Expected order: the two meta JSON entries first, then base.apk, then the split.
        assertEquals(List.of("meta.sai_v2.json", "meta.sai_v1.json", "base.apk", "split_config.en.apk"), entries);
        TestData.layout(activity.rvBackup);
        assertEquals("2.0 (7)", text(activity.rvBackup.findViewHolderForAdapterPosition(0).itemView, R.id.tv_back_up_version));
    }

    @Test
    public void restoresAListedBackupAfterItsConfirmation() throws Exception {
        File file = backup("Example One_1.3(1000).apk", "one.apk", 1_000_000L);
        AppDetailActivity activity = openInstalledOne();
        View row = activity.rvBackup.findViewHolderForAdapterPosition(0).itemView;
        // The row's 1.3 (3) comes from the APK's own version, not from the 1000 in the file name.
        assertEquals("1.3 (3)", text(row, R.id.tv_back_up_version));

        row.findViewById(R.id.bt_restore).performClick();
        assertEquals("Restore the backup made on " + activity.fileHelper.formatTime(file.lastModified()) + "?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        confirm();
        // The restored bytes were written into the session under the name 0.apk.
        assertArrayEquals(TestData.apk("one.apk"), InstallDevice.files.get("0.apk"));

        // The status carries itemPosition 0 for the restored row; answer delivers it and runs the
        // started services.
        InstallDevice.answer(InstallDevice.status(PackageInstaller.STATUS_SUCCESS).putExtra("itemPosition", 0));
        assertTrue(activity.installSheet.isShowing());
        assertEquals(View.VISIBLE, activity.clInstallSuccess.getVisibility());
        assertEquals("Example One", activity.bottomAppName.getText().toString());
        assertEquals(203, shadowOf(activity).getResultCode());
    }

    @Test
    public void deletingTheLastBackupOfABackupOnlyAppDropsItAndCloses() throws Exception {
        backup("Example One_1.3(1000).apk", "one.apk", 1_000_000L);
        backup("Example One_1.3(2000).apk", "one.apk", 2_000_000L);
        AppDetailActivity activity = openBackupOnlyOne();
        // Both backup files written before opening are listed.
        assertEquals(2, activity.backupAdapter.getItemCount());

        activity.rvBackup.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_delete).performClick();
        confirm();
        assertEquals(1, backups.listFiles().length);
        assertFalse(activity.isFinishing());

        // The list changed after the first delete, so it is laid out again before the remaining
        // row is read.
        TestData.layout(activity.rvBackup);
        activity.rvBackup.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_delete).performClick();
        confirm();
        assertEquals(0, backups.listFiles().length);
        // Deleting the last backup of a backup-only app also drops the app from
        // UninstalledAppStore.
        assertTrue(UninstalledAppStore.getInstance(activity).loadUninstalledApps().isEmpty());
        // The activity closes after a delay, so 1500 ms of main-looper time is run before the
        // result and finishing are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(201, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uninstallingKeepsABackedUpAppAsBackupOnlyAndClosesForOneWithout() throws Exception {
        backup("Example One_1.3(1000).apk", "one.apk", 1_000_000L);
        AppDetailActivity activity = openInstalledOne();
        activity.btUninstall.performClick();
        Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.one", delete.getDataString());
        // The test removes the package itself before returning RESULT_OK, so the activity sees the
        // app gone.
        shadowOf(activity.getPackageManager()).removePackage("com.example.one");
        shadowOf(activity).receiveResult(delete, Activity.RESULT_OK, null);
        assertEquals(202, shadowOf(activity).getResultCode());
        assertEquals(View.VISIBLE, activity.btRestoreFromLastBackup.getVisibility());
        assertEquals("com.example.one", UninstalledAppStore.getInstance(activity).loadUninstalledApps().get(0).packageName);

        // With every backup deleted, the second uninstall has nothing to keep, and the activity is
        // expected to close.
        for (File file : backups.listFiles()) {
            file.delete();
        }
        AppDetailActivity other = openInstalledOne();
        other.btUninstall.performClick();
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(201, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    @Test
    public void restoreFromTheLastBackupInstallsTheNewestOne() throws Exception {
        backup("Example One_1.3(1000).apk", "one.apk", 1_000_000L);
        // This .apks archive holds two.apk as base.apk with a later time of 3,000,000, so it is
        // the newest backup; its row shows two.apk's 2.0 (7).
        TestData.zip(new File(backups, "Example One_2.0(3000).apks"), java.util.Map.of("base.apk", TestData.apk("two.apk")))
                .setLastModified(3_000_000L);
        AppDetailActivity activity = openBackupOnlyOne();
        // The list opens newest first.
        assertEquals("2.0 (7)", text(activity.rvBackup.findViewHolderForAdapterPosition(0).itemView, R.id.tv_back_up_version));
        activity.btRestoreFromLastBackup.performClick();
        AppHost.settle();
        // Only the archive's base.apk is written, under the name 0.apk.
        assertEquals(List.of("0.apk"), List.copyOf(InstallDevice.files.keySet()));
        assertArrayEquals(TestData.apk("two.apk"), InstallDevice.files.get("0.apk"));
        // The loading view stays visible until answer delivers the success status, which hides it.
        assertEquals(View.VISIBLE, activity.clRestoreLoading.getVisibility());

        InstallDevice.answer(InstallDevice.status(PackageInstaller.STATUS_SUCCESS));
        assertEquals(View.INVISIBLE, activity.clRestoreLoading.getVisibility());
        assertEquals(View.VISIBLE, activity.btUninstall.getVisibility());
        assertTrue(activity.installSheet.isShowing());
    }
}
