/*
 * Lists the device's installed packages together with stored uninstalled entries in a searchable
 * RecyclerView, and lets the user select rows and start the system uninstall dialog for them.
 * Loading runs in AppLoadTask off the main thread, filtered by a system-app choice and a backup
 * choice and sorted by one of six orders. Clicks in the filter bottom sheet only change the
 * pending appType, backupState and sortMode fields; the OK button reloads with them, and the load
 * saves them to preferences, where the sheet and later reloads read them back. Selections live in
 * selectedApps keyed by adapter position, and every reload clears them. onAttach must run first to
 * set context and activity, then onCreateView to bind views, and only then onActivityCreated.
 */
package com.rendatra.apksinstaller.appmanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rendatra.apksinstaller.MainActivity;
import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.base.App;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ads.ui.ApkUtils;
import app.ads.ui.NativeAdHelper;
import app.ads.ui.UninstalledAppStore;
import app.detail.adapter.AppListAdapter;
import app.detail.model.AppEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the list adapter's listener, receiving row select and deselect events, and as the
 * ad helper's listener, whose closed and clicked callbacks start the uninstall dialogs.
 */
public class ManageAppsFragment extends Fragment implements AppListAdapter.Listener, NativeAdHelper.NativeAdListener {
    /**
     * Set in onAttach; the same object is also cast and stored as activity.
     */
    public Context context;
    public MainActivity activity;
    public AppListAdapter adapter;
    @BindView(R.id.et_search)
    public EditText etSearch;
    @BindView(R.id.iv_clear_text)
    public ImageView ivClearText;
    @BindView(R.id.rv_app)
    public RecyclerView rvApp;
    public BottomSheetDialog filterBottomSheet;
    public TextView tvSystemApp;
    public TextView tvNonSystemApp;
    public TextView tvAllApps;
    /**
     * Pending app type from the filter sheet: 1000 non-system, 1001 system, 1002 all. It is set by
     * onAppTypeClick and only takes effect when reloadApps passes it to a new AppLoadTask.
     */
    public int appType;
    public TextView tvHasBackedUp;
    public TextView tvHasNotBackedUp;
    public TextView tvAllBackupState;
    @BindView(R.id.cl_uninstall)
    public ConstraintLayout clUninstall;
    @BindView(R.id.tv_uninstall)
    public TextView tvUninstall;
    public ConstraintLayout clSortByName;
    public ConstraintLayout clSortByInstallDate;
    public ConstraintLayout clSortByLastUpdate;
    public ImageView ivNameOrder;
    public ImageView ivInstallDateOrder;
    public ImageView ivLastUpdateOrder;
    @BindView(R.id.rl_loading_view)
    public RelativeLayout rlLoadingView;
    public Button btOk;
    public Button btCancel;
    @BindView(R.id.iv_filter)
    public ImageView ivFilter;

    /**
     * Loaded in onActivityCreated before setupFilterSheet runs, because the sheet's click handlers
     * paint views with these four drawables.
     */
    public Drawable ascendingIcon;
    public Drawable descendingIcon;
    public Drawable selectedBackground;
    public Drawable unselectedBackground;

    /**
     * Compared by identity. Each setupFilterSheet call inflates new views, so the first highlight
     * afterwards always takes the "different view" path and repaints the old view, which is no
     * longer shown.
     */
    public View selectedAppTypeView;
    /**
     * Pending backup filter: 3000 backed up, 3001 not backed up, 3002 any.
     */
    public int backupState;
    public View selectedBackupStateView;
    /**
     * Pending sort code from 2000 to 2005, copied from the tag of the chosen sort view.
     */
    public int sortMode;
    public View selectedSortView;

    /**
     * Maps adapter position to the selected entry. The positions are only valid until the list is
     * reloaded or reordered.
     */
    public HashMap<Integer, AppEntry> selectedApps;
    public NativeAdHelper interstitialAdHelper;
    /**
     * Adapter position that the single-app result codes act on. It starts at
     * RecyclerView.NO_POSITION (-1).
     */
    public int pendingPosition = RecyclerView.NO_POSITION;

    /**
     * Only afterTextChanged acts. It trims the text, so a query of only spaces behaves like an
     * empty one.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String filterString = s.toString().trim();
            applyFilter(filterString);
        }
    };

    /**
     * An empty query hides the clear icon with INVISIBLE, which keeps its layout space, and
     * filters with "" so the adapter shows every loaded row again.
     */
    public void applyFilter(String filterString) {
        if (!filterString.isEmpty()) {
            ivClearText.setVisibility(View.VISIBLE);
            adapter.getFilter().filter(filterString);
        } else {
            ivClearText.setVisibility(View.INVISIBLE);
            adapter.getFilter().filter("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order of steps matters here. The adapter must exist before the task starts, because
        // onPreExecute calls adapter.clearAll(), and selectedApps must exist before any row can be
        // selected. With nothing saved yet, the defaults give non-system apps, name ascending and
        // any backup state.
        super.onActivityCreated(savedInstanceState);

        ascendingIcon = getResources().getDrawable(R.drawable.ic_ascending, null);
        descendingIcon = getResources().getDrawable(R.drawable.ic_descending, null);

        selectedBackground = getResources().getDrawable(R.drawable.bg_button_solid_blue, null);
        unselectedBackground = getResources().getDrawable(R.drawable.bg_round_grey, null);

        interstitialAdHelper = new NativeAdHelper(context, activity, this);
        interstitialAdHelper.setUpInterstitialAd(getString(R.string.interstitial_ad_id));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvApp.setLayoutManager(layoutManager);
        rvApp.setHasFixedSize(true);
        adapter = new AppListAdapter(context, this, interstitialAdHelper);
        selectedApps = new HashMap<>();

        // These locals shadow the fields of the same names. The fields are only set when
        // setupFilterSheet replays the saved choices through the click handlers.
        int appType = UninstalledAppStore.getInstance(context).preferences.getInt("appManagementAppType", 1000);
        int sortMode = UninstalledAppStore.getInstance(context).preferences.getInt("appManagementSortMode", 2000);
        int backupState = UninstalledAppStore.getInstance(context).preferences.getInt("appManagementBackupState", 3002);
        rvApp.setAdapter(adapter);
        new AppLoadTask(appType, sortMode, backupState).execute();
        setupFilterSheet(appType, sortMode, backupState);

        etSearch.addTextChangedListener(searchWatcher);
        ivClearText.setOnClickListener(v -> clearSearch());
        ivFilter.setOnClickListener(v -> showFilterSheet());
    }

    /**
     * Each uninstall dialog started from onAdClosed or onAdClicked comes back here with request
     * code 102. Every 102 result clears the selection and reloads, whatever its result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101: a single app was uninstalled, 102: the selected apps were uninstalled
        if (requestCode == 101) {
            // 201 removes the row at pendingPosition.
            if (resultCode == 201) {
                adapter.removeApp(pendingPosition);
            } else if (resultCode == 202) {
                // 202 keeps the row but flags the entry as coming from a backup.
                AppEntry appEntry = adapter.getApp(pendingPosition);
                appEntry.setFromBackup(true);
                adapter.updateApp(pendingPosition, appEntry);
            } else if (resultCode == 203) {
                AppEntry appEntry = adapter.getApp(pendingPosition);
                // 203 rebuilds the entry from the package's current install data and replaces the
                // row.
                AppEntry updatedApp = ApkUtils.getAppEntry(context, appEntry.getPackageName());
                adapter.updateApp(pendingPosition, updatedApp);
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                // A selected app that is gone and has a backup is stored as an uninstalled entry,
                // so the reload below still lists it. An app that is gone without a backup simply
                // drops out, because the package manager no longer reports it.
                for (int appPosition : selectedApps.keySet()) {
                    AppEntry selectedApp = selectedApps.get(appPosition);
                    if (selectedApp != null && !ApkUtils.isAppInstalled(context, selectedApp.getPackageName())) {
                        if (ApkUtils.hasBackup(selectedApp.getPackageName())) {
                            selectedApp.setFromBackup(true);
                            selectedApp.checked = false;
                            UninstalledAppStore.getInstance(context).addUninstalledApp(selectedApp);
                        }
                    }
                }
            }
            selectedApps.clear();
            // The saved filters: choices left in a cancelled filter sheet are not applied.
            SharedPreferences preferences = UninstalledAppStore.getInstance(context).preferences;
            new AppLoadTask(preferences.getInt("appManagementAppType", 1000),
                    preferences.getInt("appManagementSortMode", 2000),
                    preferences.getInt("appManagementBackupState", 3002)).execute();
            // Hides the uninstall bar and shrinks the list's bottom padding back from the 65dp
            // used while the bar shows.
            if (clUninstall.getVisibility() != View.GONE) {
                clUninstall.setVisibility(View.GONE);
                rvApp.setPadding(0, 0, 0, ApkUtils.dpToPx(context, 5));
            }
        }
    }

    /**
     * Turns an icon into a bitmap and writes it under cacheDir in the background. mkdir creates
     * only the last directory level; if the folder is missing and cannot be made, nothing is
     * written and nothing is reported.
     */
    @SuppressLint("StaticFieldLeak")
    public class IconSaveTask extends AsyncTask<Void, Void, Void> {
        public Drawable icon;
        public File cacheDir;
        public String fileName;

        public IconSaveTask(Drawable icon, File cacheDir, String fileName) {
            this.icon = icon;
            this.cacheDir = cacheDir;
            this.fileName = fileName;
        }

        @Override
        public Void doInBackground(Void... voids) {
            Bitmap bitmap = ApkUtils.drawableToBitmap(icon);
            if (cacheDir.exists() || cacheDir.mkdir())
                ApkUtils.saveBitmap(cacheDir, fileName, bitmap);
            return null;
        }
    }

    /**
     * onPreExecute runs on the main thread and shows the loader while emptying the adapter.
     * doInBackground builds and sorts the list, and onPostExecute on the main thread shows it and
     * queues icon caching.
     */
    @SuppressLint("StaticFieldLeak")
    public class AppLoadTask extends AsyncTask<Void, Void, List<AppEntry>> {
        /**
         * These fields hold the filter values given at construction, so sheet clicks made while a
         * load runs do not change that load.
         */
        public int appType;
        public int sortMode;
        public int backupState;

        public AppLoadTask(int appType, int sortMode, int backupState) {
            this.appType = appType;
            this.sortMode = sortMode;
            this.backupState = backupState;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (rlLoadingView.getVisibility() != View.VISIBLE)
                rlLoadingView.setVisibility(View.VISIBLE);
            adapter.clearAll();
        }

        /**
         * Saves the filters first, so the values being loaded become the ones that showFilterSheet
         * and onActivityResult read back. It then keeps packages by system flag and appends every
         * stored uninstalled entry. That system-flag filter never applies to the stored entries,
         * so they appear under every app type. Finally it applies the backup filter and sorts.
         */
        @Override
        public List<AppEntry> doInBackground(Void... voids) {
            /*saving filters*/
            UninstalledAppStore.getInstance(context).saveInt("appManagementAppType", appType);
            UninstalledAppStore.getInstance(context).saveInt("appManagementSortMode", sortMode);
            UninstalledAppStore.getInstance(context).saveInt("appManagementBackupState", backupState);
            /*saving filters*/

            ArrayList<AppEntry> appEntries = new ArrayList<>();
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 requests no extra PackageInfo data; only the basic fields used by addAppInfo
            // are needed.
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                // 1000: only non-system apps, 1001: only system apps
                if (appType == 1000) {
                    // FLAG_SYSTEM is bit 0, so the masked value is either 0 or 1. For example,
                    // flags 0x81 & 1 gives 1, and that package is skipped under 1000 but kept
                    // under 1001. Code 1002 skips both tests and keeps every package.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        continue;
                    }
                } else if (appType == 1001) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                        continue;
                    }
                }

                addAppInfo(packageManager, packageInfo, appEntries);
            }

            /*adding uninstalled apps*/
            appEntries.addAll(UninstalledAppStore.getInstance(context).loadUninstalledApps());
            /*adding uninstalled apps*/

            // 3000: backed up, 3001: not backed up, 3002: any
            if (backupState != 3002) {
                // For 3000 and 3001 the matching entries are collected into a new list, because
                // elements cannot be removed from appEntries while iterating it with for-each.
                ArrayList<AppEntry> backedUpList = new ArrayList<>();
                if (backupState == 3000) {
                    for (AppEntry appEntry : appEntries) {
                        if (ApkUtils.hasBackup(appEntry.getPackageName()))
                            backedUpList.add(appEntry);
                    }
                } else if (backupState == 3001) {
                    for (AppEntry appEntry : appEntries) {
                        if (!ApkUtils.hasBackup(appEntry.getPackageName()))
                            backedUpList.add(appEntry);
                    }
                } else {
                    backedUpList = appEntries;
                }

                // Copies the filtered result back into appEntries, so one list object is sorted
                // and returned.
                appEntries.clear();
                appEntries.addAll(backedUpList);
            }

            // Sorts with the code this task was built with, not the live field. Worked example:
            // install times 100 and 200 under 2003 give Long.compare(200, 100) = 1, which places
            // the newer app first.
            Collections.sort(appEntries, (p1, p2) -> compareApps(sortMode, p1, p2));
            return appEntries;
        }

        /**
         * Reapplies the current search text so a reload keeps the user's query. It then queues
         * caching for each icon whose PNG is missing, at
         * cache/<package>/<package>-<versionCode>.png; an app with versionCode 12 gets "-12.png",
         * so a new version gets a new file. loadIcon runs here on the main thread; only the bitmap
         * conversion and the write happen in the background.
         */
        @Override
        public void onPostExecute(List<AppEntry> appEntries) {
            super.onPostExecute(appEntries);
            adapter.setApps(appEntries);
            applyFilter(etSearch.getText().toString());
            if (rlLoadingView.getVisibility() != View.GONE)
                rlLoadingView.setVisibility(View.GONE);

            for (AppEntry appEntry : appEntries) {
                File cacheDir = new File(App.instance.getCacheDir(), appEntry.packageName);
                String fileName = appEntry.packageName + "-" + appEntry.versionCode;
                File iconFile = new File(cacheDir, fileName + "." + Bitmap.CompressFormat.PNG.name().toLowerCase());
                if (!iconFile.exists())
                    new IconSaveTask(appEntry.loadIcon(), cacheDir, fileName).execute();
            }
        }
    }

    /**
     * Builds an entry from live install data. fromBackup false marks it as installed rather than
     * restored from the uninstalled store.
     */
    public final void addAppInfo(PackageManager packageManager, PackageInfo packageInfo, List<AppEntry> appEntries) {
        AppEntry appEntry = new AppEntry();
        appEntry.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
        appEntry.setPackageName(packageInfo.packageName);
        appEntry.setVersionName(packageInfo.versionName);
        appEntry.setVersionCode(packageInfo.versionCode);
        appEntry.setInstallTime(packageInfo.firstInstallTime);
        appEntry.setUpdateTime(packageInfo.lastUpdateTime);
        appEntry.setFromBackup(false);
        appEntries.add(appEntry);
    }

    // 2000/2001: name asc/desc, 2002/2003: install date asc/desc, 2004/2005: last update asc/desc
    public static int compareApps(int sortBy, AppEntry p1, AppEntry p2) {
        // Unknown codes fall back to name ascending. Long.compare is used for the times, so large
        // values cannot overflow as a subtraction could.
        switch (sortBy) {
            case 2000:
                return p1.getAppName().compareToIgnoreCase(p2.getAppName());
            case 2001:
                return p2.getAppName().compareToIgnoreCase(p1.getAppName());
            case 2002:
                return Long.compare(p1.getInstallTime(), p2.getInstallTime());
            case 2003:
                return Long.compare(p2.getInstallTime(), p1.getInstallTime());
            case 2004:
                return Long.compare(p1.getUpdateTime(), p2.getUpdateTime());
            case 2005:
                return Long.compare(p2.getUpdateTime(), p1.getUpdateTime());
            default:
                return p1.getAppName().compareToIgnoreCase(p2.getAppName());
        }
    }

    /**
     * Runs from the filter sheet's OK button and loads with the pending field values, which the
     * task then saves.
     */
    public final void reloadApps() {
        // The reload reorders the rows, so selections keyed by position are dropped with the bar.
        selectedApps.clear();
        clUninstall.setVisibility(View.GONE);
        rvApp.setPadding(0, 0, 0, ApkUtils.dpToPx(context, 5));
        new AppLoadTask(appType, sortMode, backupState).execute();
        filterBottomSheet.dismiss();
    }

    /**
     * setText("") fires searchWatcher, which also hides the clear icon.
     */
    public final void clearSearch() {
        etSearch.setText("");
        adapter.getFilter().filter("");
    }

    /**
     * Builds a fresh sheet from the saved preferences each time. This throws away choices left in
     * a cancelled sheet and resets the pending fields to the saved values.
     */
    public void showFilterSheet() {
        setupFilterSheet(UninstalledAppStore.getInstance(context).preferences.getInt("appManagementAppType", 1000),
                UninstalledAppStore.getInstance(context).preferences.getInt("appManagementSortMode", 2000),
                UninstalledAppStore.getInstance(context).preferences.getInt("appManagementBackupState", 3002));
        filterBottomSheet.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast throws ClassCastException if the host is not a MainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage_apps, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Only dismisses the sheet. The pending fields keep any clicked values until the next
     * showFilterSheet resets them from preferences.
     */
    public void onFilterCancelClick(View v) {
        filterBottomSheet.dismiss();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAdOpened() {

    }

    /**
     * Starts one system uninstall dialog per selected entry, with EXTRA_RETURN_RESULT so each
     * outcome reaches onActivityResult as request 102. An exception for one entry is caught, so
     * the remaining dialogs still start.
     */
    @Override
    public void onAdClosed() {
        for (int itemPosition : selectedApps.keySet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.fromParts("package", selectedApps.get(itemPosition).getPackageName(), null));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                intent.putExtra("itemPosition", itemPosition);
                startActivityForResult(intent, 102);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    public void onAdFailed() {

    }

    /**
     * Does the same as onAdClosed, so clicking the ad also leads on to the uninstall dialogs.
     */
    @Override
    public void onAdClicked() {
        for (int itemPosition : selectedApps.keySet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.fromParts("package", selectedApps.get(itemPosition).getPackageName(), null));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                intent.putExtra("itemPosition", itemPosition);
                startActivityForResult(intent, 102);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Removes the entry and refreshes the count label. For example, going from 2 selected to 1
     * shows "(1)". When the count reaches 0, the bar hides and the padding returns to 5dp. The
     * payload lets the adapter rebind the row partially.
     */
    @Override
    public void deselectApp(int position, AppEntry appEntry) {
        selectedApps.remove(position);
        tvUninstall.setText(getString(R.string.uninstall) + " (" + selectedApps.size() + ")");
        adapter.notifyItemChanged(position, 3);
        if (selectedApps.size() == 0) {
            clUninstall.setVisibility(View.GONE);
            rvApp.setPadding(0, 0, 0, ApkUtils.dpToPx(context, 5));
        }
    }

    /**
     * Because the map is keyed by position, selecting the same row twice replaces its entry and
     * does not raise the count. The 65dp bottom padding keeps the last rows clear of the uninstall
     * bar.
     */
    @Override
    public void selectApp(int position, AppEntry appEntry) {
        adapter.notifyItemChanged(position, 2);
        selectedApps.put(position, appEntry);
        tvUninstall.setText(getString(R.string.uninstall) + " (" + selectedApps.size() + ")");
        if (clUninstall.getVisibility() != View.VISIBLE) {
            clUninstall.setVisibility(View.VISIBLE);
            rvApp.setPadding(0, 0, 0, ApkUtils.dpToPx(context, 65));
        }
    }

    /**
     * Each code is stored on its view under key R.id.tv_title. The sort views start with 2000,
     * 2003 and 2005, and the saved mode's view then gets its exact code. For example, a saved 2002
     * sets the install-date tag to 2002 with the ascending icon and leaves the others unchanged.
     * Replaying the choices through the click handlers also sets the pending fields, and a code
     * outside the known values leaves that group unhighlighted.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    public final void setupFilterSheet(int appType, int sortMode, int backupState) {
        View filterView = getLayoutInflater().inflate(R.layout.layout_filter_bottom_sheet, null);
        filterBottomSheet = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);
        filterBottomSheet.setContentView(filterView);
        tvNonSystemApp = filterView.findViewById(R.id.tv_non_system_app);
        tvSystemApp = filterView.findViewById(R.id.tv_system_app);
        tvAllApps = filterView.findViewById(R.id.tv_all_apps);
        tvHasBackedUp = filterView.findViewById(R.id.tv_has_backed_up);
        tvHasNotBackedUp = filterView.findViewById(R.id.tv_has_not_backed_up);
        tvAllBackupState = filterView.findViewById(R.id.tv_all_backup_state);
        clSortByName = filterView.findViewById(R.id.cl_sort_by_name);
        ivNameOrder = filterView.findViewById(R.id.iv_name_order);
        clSortByInstallDate = filterView.findViewById(R.id.cl_sort_by_install_date);
        ivInstallDateOrder = filterView.findViewById(R.id.iv_install_date_order);
        clSortByLastUpdate = filterView.findViewById(R.id.cl_sort_by_last_update);
        ivLastUpdateOrder = filterView.findViewById(R.id.iv_last_update_order);
        btOk = filterView.findViewById(R.id.bt_ok);
        btCancel = filterView.findViewById(R.id.bt_cancel);

        tvNonSystemApp.setTag(R.id.tv_title, 1000);
        tvSystemApp.setTag(R.id.tv_title, 1001);
        tvAllApps.setTag(R.id.tv_title, 1002);
        tvHasBackedUp.setTag(R.id.tv_title, 3000);
        tvHasNotBackedUp.setTag(R.id.tv_title, 3001);
        tvAllBackupState.setTag(R.id.tv_title, 3002);
        clSortByName.setTag(R.id.tv_title, 2000);
        clSortByInstallDate.setTag(R.id.tv_title, 2003);
        clSortByLastUpdate.setTag(R.id.tv_title, 2005);

        if (appType == 1000) {
            onAppTypeClick(tvNonSystemApp);
        } else if (appType == 1001) {
            onAppTypeClick(tvSystemApp);
        } else if (appType == 1002) {
            onAppTypeClick(tvAllApps);
        }

        if (backupState == 3000) {
            onBackupStateClick(tvHasBackedUp);
        } else if (backupState == 3001) {
            onBackupStateClick(tvHasNotBackedUp);
        } else if (backupState == 3002) {
            onBackupStateClick(tvAllBackupState);
        }

        switch (sortMode) {
            case 2000:
                clSortByName.setTag(R.id.tv_title, 2000);
                ivNameOrder.setImageDrawable(ascendingIcon);
                selectSortOption(clSortByName);
                break;

            case 2001:
                clSortByName.setTag(R.id.tv_title, 2001);
                ivNameOrder.setImageDrawable(descendingIcon);
                selectSortOption(clSortByName);
                break;

            case 2002:
                clSortByInstallDate.setTag(R.id.tv_title, 2002);
                ivInstallDateOrder.setImageDrawable(ascendingIcon);
                selectSortOption(clSortByInstallDate);
                break;

            case 2003:
                clSortByInstallDate.setTag(R.id.tv_title, 2003);
                ivInstallDateOrder.setImageDrawable(descendingIcon);
                selectSortOption(clSortByInstallDate);
                break;

            case 2004:
                clSortByLastUpdate.setTag(R.id.tv_title, 2004);
                ivLastUpdateOrder.setImageDrawable(ascendingIcon);
                selectSortOption(clSortByLastUpdate);
                break;

            case 2005:
                clSortByLastUpdate.setTag(R.id.tv_title, 2005);
                ivLastUpdateOrder.setImageDrawable(descendingIcon);
                selectSortOption(clSortByLastUpdate);
                break;
        }

        tvNonSystemApp.setOnClickListener(this::onAppTypeClick);
        tvSystemApp.setOnClickListener(this::onAppTypeClick);
        tvAllApps.setOnClickListener(this::onAppTypeClick);
        tvHasBackedUp.setOnClickListener(this::onBackupStateClick);
        tvHasNotBackedUp.setOnClickListener(this::onBackupStateClick);
        tvAllBackupState.setOnClickListener(this::onBackupStateClick);
        clSortByName.setOnClickListener(this::selectSortOption);
        clSortByInstallDate.setOnClickListener(this::selectSortOption);
        clSortByLastUpdate.setOnClickListener(this::selectSortOption);

        btOk.setOnClickListener(v -> reloadApps());

        btCancel.setOnClickListener(this::onFilterCancelClick);
    }

    /**
     * Clicking the option that is already selected does nothing. Otherwise the tag's code becomes
     * appType, the previous view turns grey, and the new one is highlighted.
     */
    public final void onAppTypeClick(View appTypeView) {
        if (selectedAppTypeView != appTypeView) {
            appType = (int) appTypeView.getTag(R.id.tv_title);
            if (selectedAppTypeView != null) {
                TextView tvName = (TextView) selectedAppTypeView;
                tvName.setBackground(unselectedBackground);
                tvName.setTextColor(getResources().getColor(R.color.colorGrey6));
            }

            selectedAppTypeView = appTypeView;
            TextView tvName = (TextView) selectedAppTypeView;
            tvName.setBackground(selectedBackground);
            tvName.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Works the same way as onAppTypeClick, but for the backup-state group and the backupState
     * field.
     */
    public final void onBackupStateClick(View backupStateView) {
        if (selectedBackupStateView != backupStateView) {
            backupState = (int) backupStateView.getTag(R.id.tv_title);
            if (selectedBackupStateView != null) {
                TextView tvName = (TextView) selectedBackupStateView;
                tvName.setBackground(unselectedBackground);
                tvName.setTextColor(getResources().getColor(R.color.colorGrey6));
            }

            selectedBackupStateView = backupStateView;
            TextView tvName = (TextView) selectedBackupStateView;
            tvName.setBackground(selectedBackground);
            tvName.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * The first click on another option highlights it and keeps its stored order. This relies on
     * the view's child 0 being a TextView and child 1 an ImageView; otherwise the casts throw.
     * Example: with name selected at 2000, clicking name again gives 2001 and the descending icon,
     * while clicking install date first gives its default 2003, newest first.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "UseCompatLoadingForColorStateLists"})
    public final void selectSortOption(View clickedSort) {
        if (selectedSortView != clickedSort) {
            if (selectedSortView != null) {
                ConstraintLayout clPrevSort = (ConstraintLayout) selectedSortView;
                clPrevSort.setBackground(unselectedBackground);
                ((TextView) clPrevSort.getChildAt(0)).setTextColor(getResources().getColor(R.color.colorGrey6));
                ((ImageView) clPrevSort.getChildAt(1)).setColorFilter(ContextCompat.getColor(context, R.color.colorTextBold), PorterDuff.Mode.SRC_IN);
            }

            ConstraintLayout clCurrentSort = (ConstraintLayout) clickedSort;
            clCurrentSort.setBackground(selectedBackground);
            ((TextView) clCurrentSort.getChildAt(0)).setTextColor(getResources().getColor(R.color.colorWhite));
            ((ImageView) clCurrentSort.getChildAt(1)).setColorFilter(ContextCompat.getColor(context, R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        } else {
            // clicking the selected option again flips its order
            ConstraintLayout clClickedSort = (ConstraintLayout) clickedSort;
            // Any view that is neither the name nor the install-date option is handled as
            // last-update.
            ImageView ivCurrentSort = (ImageView) clClickedSort.getChildAt(1);
            int currentSortMode = (int) clickedSort.getTag(R.id.tv_title);

            Drawable currentSortIcon;
            if (clickedSort.getId() == R.id.cl_sort_by_name) {
                if (currentSortMode == 2000) {
                    currentSortMode = 2001;
                    currentSortIcon = descendingIcon;
                } else {
                    currentSortMode = 2000;
                    currentSortIcon = ascendingIcon;
                }
            } else if (clickedSort.getId() == R.id.cl_sort_by_install_date) {
                if (currentSortMode == 2002) {
                    currentSortMode = 2003;
                    currentSortIcon = descendingIcon;
                } else {
                    currentSortMode = 2002;
                    currentSortIcon = ascendingIcon;
                }
            } else {
                if (currentSortMode == 2004) {
                    currentSortMode = 2005;
                    currentSortIcon = descendingIcon;
                } else {
                    currentSortMode = 2004;
                    currentSortIcon = ascendingIcon;
                }
            }

            clickedSort.setTag(R.id.tv_title, currentSortMode);
            ivCurrentSort.setImageDrawable(currentSortIcon);
        }

        // Runs after both branches, so sortMode picks up either the newly selected option's code
        // or the flipped one.
        selectedSortView = clickedSort;
        sortMode = (int) clickedSort.getTag(R.id.tv_title);
    }
}
