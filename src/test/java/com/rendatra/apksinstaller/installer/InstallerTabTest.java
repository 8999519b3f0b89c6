/*
 * Drives the installer tab of MainActivity under Robolectric. Each test writes APK and .apks files
 * to the emulated storage root and Download folder, opens the activity, and then checks the tab's
 * list, empty view, popup menu and installer launch. Files are written before openTab is called,
 * because the scan runs as the tab opens. AppHost.settle is called after any action that starts a
 * new scan, before the adapter is read. Adapter positions run one ahead of item indexes, and the
 * row lookups rely on this.
 */
package com.rendatra.apksinstaller.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.rendatra.apksinstaller.AppHost;
import com.rendatra.apksinstaller.MainActivity;
import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.TestData;

import app.installer.model.ApkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstallerTabTest {
    /**
     * The emulated external storage root and its public Download folder; the normal scan looks
     * only at the top level of both.
     */
    private File root;
    private File download;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        root = Environment.getExternalStorageDirectory();
        download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Download may not exist on the emulated storage, so it is created here for the tests to
        // write into.
        download.mkdirs();
    }

    /**
     * Opens MainActivity and returns its current fragment as the installer tab. When permitted is
     * false, no storage permission is granted and the tab has to ask for it.
     */
    private InstallerFragment openTab(boolean permitted) {
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AppHost.settle();
        InstallerFragment tab = (InstallerFragment) activity.currentFragment;
        // The list is laid out only when it is shown, so that findViewHolderForAdapterPosition
        // finds bound rows; when the empty view is shown there is nothing to lay out.
        if (tab.rvApk.getVisibility() == View.VISIBLE) {
            TestData.layout(tab.rvApk);
        }
        return tab;
    }

    /**
     * Sorts the names in natural order, so the assertions do not depend on the order in which
     * files were scanned.
     */
    private static List<String> names(InstallerFragment tab) {
        List<String> names = new ArrayList<>();
        for (ApkInfo info : tab.adapter.getItems()) {
            names.add(info.fileName);
        }
        names.sort(null);
        return names;
    }

    @Test
    public void listsTheArchivesInTheStorageRootAndDownloadAndFillsEachRowFromItsFile() throws Exception {
        TestData.write(new File(root, "one.apk"), TestData.apk("one.apk"));
        TestData.write(new File(root, "notes.txt"), new byte[]{1});
        TestData.write(new File(root, "folder/deep.apk"), TestData.apk("two.apk"));
        TestData.write(new File(download, "two.apk"), TestData.apk("two.apk"));
        TestData.zip(new File(download, "bundle.apks"), Map.of("base.apk", TestData.apk("one.apk")));

        InstallerFragment tab = openTab(true);

        // notes.txt is left out because it is not an archive, and folder/deep.apk is left out
        // because the normal scan does not enter subfolders.
        assertEquals(List.of("bundle.apks", "one.apk", "two.apk"), names(tab));
        assertEquals(View.VISIBLE, tab.rvApk.getVisibility());
        assertEquals(View.INVISIBLE, tab.svApkNotFound.getVisibility());
        // The item index plus one gives the adapter position. The index is looked up instead of
        // assumed, so the test does not rely on scan order.
        int row = tab.adapter.getItems().indexOf(tab.adapter.getItems().stream()
                .filter(info -> info.fileName.equals("one.apk")).findFirst().get()) + 1;
        View rowView = tab.rvApk.findViewHolderForAdapterPosition(row).itemView;
        assertEquals("Example One", ((TextView) rowView.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Version: 1.3", ((TextView) rowView.findViewById(R.id.tv_app_version)).getText().toString());
        // The loading spinner is gone once the row has been filled with the label and version read
        // from the file.
        assertEquals(View.GONE, rowView.findViewById(R.id.pb_loading).getVisibility());
        for (ApkInfo info : tab.adapter.getItems()) {
            // An .apks archive cannot be read as one APK: its package stays unknown.
            assertEquals(info.fileName.equals("bundle.apks") ? "???" : info.fileName.equals("one.apk")
                    ? "com.example.one" : "com.example.two", info.packageName);
        }
    }

    @Test
    public void asksForStorageAccessAndListsOnceItIsGranted() throws Exception {
        TestData.write(new File(download, "two.apk"), TestData.apk("two.apk"));
        InstallerFragment tab = openTab(false);
        ShadowActivity.PermissionsRequest request = shadowOf(tab.getActivity()).getLastRequestedPermission();
        // A request made from a fragment can carry the fragment's index in the upper 16 bits of
        // its code, so only the low 16 bits are compared with 322.
        assertEquals(322 & 0xffff, request.requestCode & 0xffff);
        // No list exists until storage access is granted.
        assertNull(tab.adapter);

        // The grant goes through the fragment's own callback, and AppHost.settle runs before the
        // names are read.
        tab.onRequestPermissionsResult(322, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        assertEquals(List.of("two.apk"), names(tab));

        // A denial finishes the host activity, even after an earlier grant.
        tab.onRequestPermissionsResult(322, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(tab.getActivity().isFinishing());
    }

    @Test
    public void theEmptyViewOffersTheDeepScanAndTheMenuSwitchesBack() throws Exception {
        InstallerFragment tab = openTab(true);
        // With no files, the empty view is shown and the list is INVISIBLE, not GONE, so it keeps
        // its place in the layout.
        assertEquals(View.VISIBLE, tab.svApkNotFound.getVisibility());
        assertEquals(View.INVISIBLE, tab.rvApk.getVisibility());

        TestData.write(new File(root, "folder/deep.apk"), TestData.apk("one.apk"));
        TestData.write(new File(download, "sub/deeper.apk"), TestData.apk("two.apk"));
        TestData.write(new File(root, "a/b/too-deep.apk"), TestData.apk("two.apk"));
        // The deep scan goes one folder level below root and Download: deep.apk and deeper.apk are
        // found, but a/b/too-deep.apk, two levels down, is not.
        tab.btScanAllApk.performClick();
        AppHost.settle();
        assertEquals(List.of("deep.apk", "deeper.apk"), names(tab));
        assertEquals(View.VISIBLE, tab.rvApk.getVisibility());

        // The menu names the other scan: back to the normal one, which finds nothing.
        tab.ivMore.performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        assertEquals("Normal scan", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        // The empty view returns right after the click, before AppHost.settle, because the normal
        // scan has no top-level files to find.
        assertEquals(View.VISIBLE, tab.svApkNotFound.getVisibility());
        assertEquals(View.INVISIBLE, tab.rvApk.getVisibility());

        AppHost.settle();
        tab.ivMore.performClick();
        // After switching back, the menu's first item offers the deep scan again.
        assertEquals("Deep scan", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void aTappedRowOpensTheInstallerAndItsResultMarksEveryRowOfThePackageInstalled() throws Exception {
        TestData.write(new File(root, "one.apk"), TestData.apk("one.apk"));
        TestData.write(new File(download, "one-copy.apk"), TestData.apk("one.apk"));
        TestData.write(new File(download, "two.apk"), TestData.apk("two.apk"));
        InstallerFragment tab = openTab(true);

        // Position 2 holds item index 1. Which file that is depends on scan order, so the test
        // reads it from the adapter.
        tab.rvApk.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(InstallerActivity.class.getName(), started.getComponent().getClassName());
        // The installer receives the tapped row's adapter position and a serialized copy of its
        // ApkInfo under these keys.
        assertEquals(2, started.getIntExtra("itemPosition", -1));
        ApkInfo tapped = (ApkInfo) started.getSerializableExtra("apkInfo");
        assertEquals(tab.adapter.getItems().get(1).fileName, tapped.fileName);

        // Fakes an installer result: the returned copy is marked with installState 1 for the same
        // position.
        tapped.installState = 1;
        Intent result = new Intent().putExtra("apkInfo", tapped).putExtra("itemPosition", 2);
        // The result goes back through the activity to the tab, which sets the state on every row
        // with a matching package. So one.apk and one-copy.apk change together when either is
        // tapped, and two.apk stays at 0.
        shadowOf(tab.getActivity()).receiveResult(started, Activity.RESULT_OK, result);
        for (ApkInfo info : tab.adapter.getItems()) {
            assertEquals(info.fileName, info.packageName.equals(tapped.packageName) ? 1 : 0, info.installState);
        }
        // The rows are laid out again so that the rebound row shows its installed label.
        TestData.layout(tab.rvApk);
        assertEquals(View.VISIBLE, tab.rvApk.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.tv_installed).getVisibility());
    }
}
