/*
 * Drives the manage-apps tab of MainActivity under Robolectric and checks its list, filter sheet,
 * search, detail results and uninstall flow. The data is a fixed set of installed apps, backups in
 * the public Downloads folder and a store of uninstalled apps. setUp builds that state before each
 * test, and openTab starts the activity that reads it. The helper shown turns the adapter's
 * filtered list into readable strings, so most assertions compare plain name lists. Row clicks go
 * through view holders found by adapter position, which RecyclerView only has for rows it has laid
 * out, so TestData.layout is called on the list before such clicks.
 */
package com.rendatra.apksinstaller.appmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.rendatra.apksinstaller.AppHost;
import com.rendatra.apksinstaller.MainActivity;
import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.TestData;

import app.ads.ui.InterstitialListener;
import app.ads.ui.UninstalledAppStore;
import app.detail.model.AppEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ManageAppsTest {
    /**
     * Set by openTab and replaced on each call, so it always refers to the latest MainActivity;
     * the filter test relies on that when it reopens the tab.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The last argument marks an app as system: System UI is missing from the default list and
        // only appears once the filter sheet picks system apps.
        TestData.install("com.example.beta", "Beta", "2.0", 2, null, false);
        TestData.install("com.example.alpha", "alpha", "5.0", 5, null, false);
        TestData.install("com.example.system", "System UI", "9", 9, null, true);
        // Backups sit under Downloads/ApksInstallerBackUp/<package>: alpha gets a single .apk,
        // while com.example.gone, which is never installed, gets an .apks archive holding one
        // base.apk.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        TestData.write(new File(downloads, "ApksInstallerBackUp/com.example.alpha/app.apk"), TestData.apk("one.apk"));
        TestData.zip(new File(downloads, "ApksInstallerBackUp/com.example.gone/app.apks"),
                Map.of("base.apk", TestData.apk("one.apk")));
        // Registering this entry in UninstalledAppStore is what makes Gone appear as a backup-only
        // row; its install time of 1 is older than alpha's, which is why it comes first when the
        // filter orders by oldest install.
        AppEntry gone = new AppEntry();
        gone.setAppName("Gone");
        gone.setPackageName("com.example.gone");
        gone.setVersionName("1.0");
        gone.setInstallTime(1);
        gone.setUpdateTime(1);
        gone.setFromBackup(true);
        UninstalledAppStore.getInstance(RuntimeEnvironment.getApplication()).addUninstalledApp(gone);
    }

    /**
     * Opens a new MainActivity on the export tab and returns its ManageAppsFragment; every call
     * builds a new activity, so only saved filter choices carry over between calls.
     */
    private ManageAppsFragment openTab() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.bottomNavigation.setSelectedItemId(R.id.nav_export);
        AppHost.settle();
        ManageAppsFragment tab = (ManageAppsFragment) activity.currentFragment;
        TestData.layout(tab.rvApp);
        return tab;
    }

    /**
     * Reads the adapter's filteredApps rather than the drawn rows, adding " (backup)" for
     * backup-only entries and " (ticked)" for checked ones; for example, a checked installed alpha
     * reads "alpha (ticked)".
     */
    private static List<String> shown(ManageAppsFragment tab) {
        List<String> names = new ArrayList<>();
        for (AppEntry entry : tab.adapter.filteredApps) {
            names.add(entry.appName + (entry.fromBackup ? " (backup)" : "") + (entry.checked ? " (ticked)" : ""));
        }
        return names;
    }

    @Test
    public void listsInstalledAppsAndBackupOnlyAppsByNameWithTheirIcons() {
        ManageAppsFragment tab = openTab();
        // The order ignores case: "alpha" comes before "ApksInstaller" and "Beta", though by
        // character code both capitals would sort first. ApksInstaller is listed even though setUp
        // never installs it.
        assertEquals(List.of("alpha", "ApksInstaller", "Beta", "Gone (backup)"), shown(tab));
        assertEquals(View.GONE, tab.rlLoadingView.getVisibility());
        // A backup-only row is greyed.
        View goneRow = tab.rvApp.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(((android.widget.ImageView) goneRow.findViewById(R.id.iv_app_icon)).getColorFilter() != null);
        // Each app's icon is kept at <cache>/<package>/<package>-<versionCode>.png; a backup-only
        // app's comes from its .apks backup, unpacked beside it and cleaned up again.
        assertTrue(new File(activity.getCacheDir(), "com.example.gone/com.example.gone-0.png").exists());
        File backups = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ApksInstallerBackUp/com.example.gone");
        assertEquals(List.of("app.apks"), List.of(backups.list()));
    }

    @Test
    public void aTappedAppOpensItsDetailAndTheDetailResultUpdatesItsRow() {
        ManageAppsFragment tab = openTab();
        // Position 2 is Beta in the default order alpha, ApksInstaller, Beta, Gone.
        tab.rvApp.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Beta", ((AppEntry) detail.getSerializableExtra("extraAppInfo")).appName);
        // 201: uninstalled without a backup.
        shadowOf(activity).receiveResult(detail, 201, null);
        assertEquals(List.of("alpha", "ApksInstaller", "Gone (backup)"), shown(tab));

        // With Beta gone, position 0 is alpha, which has a backup from setUp, so result 202 turns
        // it into a backup-only row instead of dropping it.
        AppHost.settle();
        tab.rvApp.findViewHolderForAdapterPosition(0).itemView.performClick();
        // 202: uninstalled, kept as a backup.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 202, null);
        assertEquals(List.of("alpha (backup)", "ApksInstaller", "Gone (backup)"), shown(tab));
    }

    @Test
    public void theFilterSheetFiltersSortsAndKeepsItsChoices() {
        ManageAppsFragment tab = openTab();
        // Ticks alpha and Beta before filtering, so the check below can show that applying a
        // filter clears the selection.
        for (int position : new int[]{0, 2}) {
            tab.rvApp.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_select).performClick();
        }
        tab.ivFilter.performClick();
        // An option not picked yet shows the arrow of its first direction.
        assertEquals(R.drawable.ic_descending, shadowOf(tab.ivInstallDateOrder.getDrawable()).getCreatedFromResId());
        tab.tvAllApps.performClick();
        tab.tvHasBackedUp.performClick();
        // Two clicks on the same sort option: the first picks it in its first direction and the
        // second reverses it, which gives oldest install first.
        tab.clSortByInstallDate.performClick();
        tab.clSortByInstallDate.performClick();
        tab.btOk.performClick();
        AppHost.settle();
        // All types, backed up only, oldest install first; the rows moved, so nothing stays selected.
        assertEquals(List.of("Gone (backup)", "alpha"), shown(tab));
        assertEquals(View.GONE, tab.clUninstall.getVisibility());
        TestData.layout(tab.rvApp);
        // Position 1 is now alpha, so the bar counts one app.
        tab.rvApp.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_select).performClick();
        assertEquals("Uninstall (1)", tab.tvUninstall.getText().toString());
        SharedPreferences preferences = UninstalledAppStore.getInstance(activity).preferences;
        // The choices are saved as these codes in UninstalledAppStore's preferences; 2002 is the
        // same sort code that eachSortCodeOrdersTheApps checks.
        assertEquals(1002, preferences.getInt("appManagementAppType", 0));
        assertEquals(3000, preferences.getInt("appManagementBackupState", 0));
        assertEquals(2002, preferences.getInt("appManagementSortMode", 0));

        // Cancel drops unsaved choices; the saved ones come back with the tab.
        tab.ivFilter.performClick();
        tab.tvSystemApp.performClick();
        tab.btCancel.performClick();
        assertEquals(List.of("Gone (backup)", "alpha"), shown(openTab()));

        // openTab replaced the activity field, so the old tab reference is stale and the new
        // fragment is fetched here.
        tab = (ManageAppsFragment) activity.currentFragment;
        tab.ivFilter.performClick();
        tab.tvSystemApp.performClick();
        tab.tvHasNotBackedUp.performClick();
        tab.btOk.performClick();
        AppHost.settle();
        assertEquals(List.of("System UI"), shown(tab));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachSortCodeOrdersTheApps() {
        AppEntry a = new AppEntry();
        a.setAppName("a");
        a.setInstallTime(1);
        a.setUpdateTime(20);
        AppEntry b = new AppEntry();
        b.setAppName("B");
        b.setInstallTime(2);
        b.setUpdateTime(10);
        // The two entries differ in every field: name "a" against "B", install 1 against 2, update
        // 20 against 10. Each pair of codes gives opposite signs, and 2002 (oldest install first
        // in the filter test) gives -1 because a was installed first.
        int[] expected = {-1, 1, -1, 1, 1, -1};
        for (int mode = 2000; mode <= 2005; mode++) {
            assertEquals("sort " + mode, expected[mode - 2000], Integer.signum(ManageAppsFragment.compareApps(mode, a, b)));
        }
        // An unknown code sorts by name.
        assertEquals(-1, Integer.signum(ManageAppsFragment.compareApps(1, a, b)));
    }

    @Test
    public void theSearchNarrowsTheListByNameAndClears() {
        ManageAppsFragment tab = openTab();
        // Upper-case "BE" matching "Beta" shows that the search ignores case; none of the other
        // names contain it.
        tab.etSearch.setText("BE");
        AppHost.settle();
        assertEquals(List.of("Beta"), shown(tab));
        assertEquals(View.VISIBLE, tab.ivClearText.getVisibility());

        tab.ivClearText.performClick();
        AppHost.settle();
        // All four default rows return once the text is cleared.
        assertEquals(4, shown(tab).size());
        assertEquals(View.INVISIBLE, tab.ivClearText.getVisibility());
    }

    @Test
    public void selectedAppsAreCountedAndSentToTheUninstallerKeepingTheOnesWithABackup() throws Exception {
        // Gamma has no backup and Beta now gets one, so after the uninstall only Gamma leaves the
        // list; rows 0, 2 and 3 are alpha, Beta and Gamma.
        TestData.install("com.example.gamma", "Gamma", "1.0", 1, null, false);
        TestData.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ApksInstallerBackUp/com.example.beta/app.apk"), TestData.apk("one.apk"));
        ManageAppsFragment tab = openTab();
        List<CheckBox> boxes = new ArrayList<>();
        for (int position : new int[]{0, 2, 3}) {
            boxes.add(tab.rvApp.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_select));
            boxes.get(boxes.size() - 1).performClick();
        }
        AppHost.settle();
        assertEquals(View.VISIBLE, tab.clUninstall.getVisibility());
        assertEquals("Uninstall (3)", tab.tvUninstall.getText().toString());
        // Unticking Beta drops the count to 2 while alpha stays ticked; Beta is ticked again so
        // that three apps reach the uninstaller.
        boxes.get(1).performClick();
        AppHost.settle();
        assertEquals("Uninstall (2)", tab.tvUninstall.getText().toString());
        assertTrue(boxes.get(0).isChecked());
        boxes.get(1).performClick();

        // Once a shown interstitial closes, the selected apps go to the system uninstaller.
        new InterstitialListener(tab.interstitialAdHelper).onAdClosed();
        for (int i = 0; i < 3; i++) {
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("package:com.example."));
        }

        // No interstitial is loaded, so the bar goes straight to the system uninstaller, one
        // dialog per app; each result comes back once all of them are closed.
        tab.clUninstall.performClick();
        List<Intent> deletes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            deletes.add(shadowOf(activity).getNextStartedActivity());
            assertEquals(Intent.ACTION_DELETE, deletes.get(i).getAction());
            assertTrue(deletes.get(i).getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
            // Each package is removed from the shadow PackageManager before the results arrive, so
            // the refreshed list drops Gamma and keeps alpha and Beta through their backups.
            shadowOf(activity.getPackageManager()).removePackage(deletes.get(i).getData().getSchemeSpecificPart());
        }
        for (Intent delete : deletes) {
            shadowOf(activity).receiveResult(delete, Activity.RESULT_OK, null);
        }
        AppHost.settle();
        assertEquals(List.of("alpha (backup)", "ApksInstaller", "Beta (backup)", "Gone (backup)"), shown(tab));
        assertEquals(View.GONE, tab.clUninstall.getVisibility());
    }
}
