/*
 * Scans external storage for APK files and shows them in a RecyclerView, where each entry starts
 * as a placeholder and is then filled in by a background task that reads the real APK details.
 * onAttach stores the host context, onCreateView binds the views, and onActivityCreated uses both
 * to check storage permissions, build the adapter and run the first scan. The shared deepScan flag
 * picks between a shallow scan and a scan one folder level deeper, and the menu and scan button
 * flip it. Tapping an entry opens InstallerActivity, and its result updates every list entry with
 * the same package.
 */
package com.rendatra.apksinstaller.installer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendatra.apksinstaller.MainActivity;
import com.rendatra.apksinstaller.R;

import app.ads.ui.ApkUtils;
import app.ads.ui.NativeAdHelper;
import app.installer.ApkFileFilter;
import app.apks.core.installer.adapter.ApkAdapter;
import app.installer.model.ApkInfo;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallerFragment extends Fragment implements ApkAdapter.ApkAdapterListener, NativeAdHelper.NativeAdListener {


    @BindView(R.id.rv_apk)
    @Nullable
    public RecyclerView rvApk;

    @BindView(R.id.rl_loading_view)
    @Nullable
    public RelativeLayout rlLoadingView;

    @BindView(R.id.iv_more)
    @Nullable
    public ImageView ivMore;

    @BindView(R.id.fl_ad_placeholder)
    @Nullable
    public FrameLayout flAdPlaceHolder;

    @BindView(R.id.bt_scan_all_apk)
    @Nullable
    public Button btScanAllApk;

    @BindView(R.id.sv_apk_not_found)
    @Nullable
    public ScrollView svApkNotFound;

    @BindView(R.id.sv_apk_not_found_deep_scan)
    @Nullable
    public ScrollView svApkNotFoundDeepScan;

    @BindView(R.id.fl_ad_placeholder_deep_scan)
    public FrameLayout flAdPlaceHolderDeepScan;


    public ApkAdapter adapter;

    public MainActivity activity;
    public Context context;
    public NativeAdHelper adHelper;
    public BottomSheetDialog bottomSheetDialog;

    /**
     * Holds the background loads started by the last showApkList call, so the next call can cancel
     * those still running before it replaces the list.
     */
    public List<ApkInfoLoadTask> apkLoadTasks;

    /**
     * False means the list comes from scanApkFiles and true means it comes from scanAllApkFiles;
     * openInstallerMenu reads it to label the menu entry with the other mode.
     */
    public boolean deepScan = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context and activity are already set here because onAttach runs before this callback.
        adHelper = new NativeAdHelper(context, activity, this);
        apkLoadTasks = new ArrayList<>();

        adHelper.loadNativeAd(getString(R.string.native_fluid), 0, flAdPlaceHolder);
        adHelper.loadNativeAd(getString(R.string.native_fluid), 0, flAdPlaceHolderDeepScan);

        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        boolean permissionGrented = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The bound of 2 matches the two entries in permissions; the loop stops at the first
            // denied one and requests both under code 322, which onRequestPermissionsResult
            // matches.
            for (int i = 0; i < 2; i++) {
                if (ContextCompat.checkSelfPermission(requireContext(), permissions[i]) == PackageManager.PERMISSION_DENIED) {
                    permissionGrented = false;
                    requestPermissions(permissions, 322);
                    break;
                }
            }
        }

        // If a request was just made, the list is built later in onRequestPermissionsResult, not
        // here.
        if (permissionGrented) {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvApk.setLayoutManager(linearLayoutManager);

            adapter = new ApkAdapter(context, this, adHelper);
            rvApk.setAdapter(adapter);

            // The first scan is always the shallow one, matching deepScan's starting value of
            // false.
            List<File> apkFiles = scanApkFiles();
            if (apkFiles.size() > 0) {
                rvApk.setVisibility(View.VISIBLE);
                svApkNotFound.setVisibility(View.INVISIBLE);
                svApkNotFoundDeepScan.setVisibility(View.INVISIBLE);
                showApkList(apkFiles);
            } else {
                rvApk.setVisibility(View.INVISIBLE);
                svApkNotFound.setVisibility(View.VISIBLE);
                svApkNotFoundDeepScan.setVisibility(View.INVISIBLE);
            }
        }

        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
        bottomSheetDialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(bottomSheetView);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This repeats the setup from onActivityCreated, but only grantResults[0] (read storage)
        // is checked; a denial closes the host activity.
        switch (requestCode) {
            case 322:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        rvApk.setLayoutManager(linearLayoutManager);

                        adapter = new ApkAdapter(context, this, adHelper);
                        rvApk.setAdapter(adapter);

                        List<File> apkFiles = scanApkFiles();
                        if (apkFiles.size() > 0) {
                            rvApk.setVisibility(View.VISIBLE);
                            svApkNotFound.setVisibility(View.INVISIBLE);
                            svApkNotFoundDeepScan.setVisibility(View.INVISIBLE);
                            showApkList(apkFiles);
                        } else {
                            rvApk.setVisibility(View.INVISIBLE);
                            svApkNotFound.setVisibility(View.VISIBLE);
                            svApkNotFoundDeepScan.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        activity.finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdFailed() {
    }

    /**
     * Reads one APK's details off the main thread and writes them into the adapter slot tied to
     * its list index.
     */
    public class ApkInfoLoadTask extends AsyncTask<Void, Void, ApkInfo> {

        public File apkFile;
        public int position;

        public ApkInfoLoadTask(File apkFile, int position) {
            this.apkFile = apkFile;
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public ApkInfo doInBackground(Void... voids) {

            return ApkUtils.getApkInfo(context, apkFile);
        }

        @Override
        public void onPostExecute(ApkInfo apkInfo) {
            super.onPostExecute(apkInfo);
            // Passes position + 1, so list index 0 updates adapter slot 1. onPostExecute does not
            // run for a task cancelled by showApkList, so a stale result cannot overwrite the new
            // list.
            adapter.updateItem(position + 1, apkInfo);
        }

    }

    /**
     * Order matters: unfinished loads are cancelled first, placeholders are installed next, and
     * one task per item is started last, so each task's index matches the list it was created for.
     */
    public final void showApkList(List<File> apkFiles) {
        if (apkLoadTasks.size() > 0) {
            for (ApkInfoLoadTask task : apkLoadTasks) {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
            apkLoadTasks.clear();
        }

        List<ApkInfo> apkList = new ArrayList<>();

        String appName = getString(R.string.app_name);
        Drawable icon = getResources().getDrawable(R.mipmap.ic_launcher, null);

        for (File file : apkFiles) {

            // Each placeholder carries this app's name, package and launcher icon with version 1 /
            // "1.0" and the real File, until its ApkInfoLoadTask replaces it.
            ApkInfo apkInfo = new ApkInfo(file.getName(), "com.rendatra.apksinstaller", appName, ApkUtils.drawableToBytes(icon), 1, "1.0", file, 3);
            apkList.add(apkInfo);
        }

        adapter.setItems(apkList);
        // Tasks are indexed against the adapter's items, so index i here is the same i that the
        // task later turns into slot i + 1.
        List<ApkInfo> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            ApkInfoLoadTask task = new ApkInfoLoadTask(items.get(i).file, i);
            apkLoadTasks.add(task);
            task.execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        this.activity = (MainActivity) context;
    }

    /**
     * position is echoed back through the "itemPosition" extra, and onActivityResult passes it to
     * updateItem unchanged. Request code 1001 is the one onActivityResult checks.
     */
    public final void startInstaller(ApkInfo apkInfo, int position) {

        Uri uri = Uri.fromFile(apkInfo.file);

        Intent intent = new Intent(context, InstallerActivity.class);
        intent.putExtra("itemPosition", position);
        intent.putExtra("apkInfo", apkInfo);
        intent.putExtra("apkUri", uri);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the installer request is handled; a cancelled result or
        // another request code leaves the list unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                ApkInfo apkInfo = (ApkInfo) data.getSerializableExtra("apkInfo");
                if (apkInfo != null) {
                    // Falls back to -1 if the installer did not return a position.
                    int position = data.getIntExtra("itemPosition", -1);
                    adapter.updateItem(position, apkInfo);

                    String packageName = apkInfo.packageName;
                    if (packageName != null && !packageName.isEmpty()) {

                        // Every entry with the same package name gets installState 1, not just the
                        // tapped one; for example, two copies of the same APK at list indexes 0
                        // and 2 update slots 1 and 3.
                        List<ApkInfo> apkList = adapter.getItems();
                        for (int i = 0; i < apkList.size(); i++) {
                            ApkInfo info = apkList.get(i);
                            if (info.packageName.equals(packageName)) {
                                info.installState = 1;
                                adapter.updateItem(i + 1, info);
                            }
                        }
                    }
                }
            }
        }
    }

    @OnClick(R.id.iv_more)
    protected void openInstallerMenu() {

        PopupMenu popupMenu = new PopupMenu(context, ivMore);
        popupMenu.getMenuInflater().inflate(R.menu.installer_menu, popupMenu.getMenu());
        // Item 0 shows the mode the user can switch to: "normal scan" while deepScan is true,
        // "deep scan" otherwise.
        popupMenu.getMenu().getItem(0).setTitle(deepScan ? R.string.normal_scan : R.string.deep_scan);
        popupMenu.setOnMenuItemClickListener(this::onDeepScanMenuClick);
        popupMenu.show();
    }

    @OnClick(R.id.bt_scan_all_apk)
    protected void scanAllApk() {
        // The flag is set before scanning, so even with no results the menu then offers the normal
        // scan.
        deepScan = true;

        List<File> apkFiles = scanAllApkFiles();
        if (apkFiles.size() > 0) {
            rvApk.setVisibility(View.VISIBLE);
            svApkNotFound.setVisibility(View.INVISIBLE);
            svApkNotFoundDeepScan.setVisibility(View.INVISIBLE);
            showApkList(apkFiles);
        } else {
            rvApk.setVisibility(View.INVISIBLE);
            // An empty deep scan shows the deep-scan "not found" view, not the one used by the
            // shallow scan.
            svApkNotFound.setVisibility(View.INVISIBLE);
            svApkNotFoundDeepScan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns only the non-directory entries of path that ApkFileFilter accepts, with no
     * recursion. If path is unreadable or not a directory, listFiles returns null and the result
     * is an empty list.
     */
    public List<File> listApkFiles(File path) {
        List<File> apkFiles = new ArrayList<>();

        File[] files = path.listFiles(new ApkFileFilter());
        if (files != null && files.length > 0) {

            for (File file : files) {
                if (!file.isDirectory())
                    apkFiles.add(file);
            }
        }

        return apkFiles;
    }

    /**
     * Covers APKs at the storage root, in each folder directly under it, and in each folder
     * directly under Downloads. It goes no deeper: a file at root/a/b/x.apk is not found.
     */
    public final List<File> scanAllApkFiles() {

        List<File> apkFiles = new ArrayList<>();

        File externalStorageRoot = Environment.getExternalStorageDirectory();

        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (externalStorageRoot != null) {
            apkFiles.addAll(listApkFiles(externalStorageRoot));
            File[] folders = externalStorageRoot.listFiles();
            if (folders != null) {
                for (File f : folders) {
                    if (f.isDirectory()) {
                        apkFiles.addAll(listApkFiles(f));
                    }
                }
            }
        }

        // downloadFolder is not null-checked here, unlike externalStorageRoot above.
        File[] folders = downloadFolder.listFiles();
        if (folders != null) {
            for (File f : folders) {
                if (f.isDirectory()) {
                    apkFiles.addAll(listApkFiles(f));
                }
            }
        }

        return apkFiles;
    }

    /**
     * Looks only at the top level of the storage root and of Downloads; subfolders are skipped.
     */
    public final List<File> scanApkFiles() {

        List<File> apkFiles = new ArrayList<>();

        File externalStorageRoot = Environment.getExternalStorageDirectory();

        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File zaloFolder = new File(downloadFolder, "Zalo");

        if (externalStorageRoot != null) {
            apkFiles.addAll(listApkFiles(externalStorageRoot));
        }

        if (downloadFolder != null) {
            apkFiles.addAll(listApkFiles(downloadFolder));
        }

        return apkFiles;
    }

    /**
     * Runs the opposite scan from the current mode, sets the matching visibility, then flips
     * deepScan so the next menu label and scan agree. It returns false for every item.
     */
    public boolean onDeepScanMenuClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_deep_scan:
                List<File> apkFiles = new ArrayList<>();
                if (!deepScan) {
                    apkFiles.addAll(scanAllApkFiles());
                    if (apkFiles.size() > 0) {
                        rvApk.setVisibility(View.VISIBLE);
                        svApkNotFound.setVisibility(View.INVISIBLE);
                        svApkNotFoundDeepScan.setVisibility(View.INVISIBLE);
                        showApkList(apkFiles);
                    } else {
                        rvApk.setVisibility(View.INVISIBLE);
                        svApkNotFound.setVisibility(View.INVISIBLE);
                        svApkNotFoundDeepScan.setVisibility(View.VISIBLE);
                    }
                } else {
                    apkFiles.addAll(scanApkFiles());
                    if (apkFiles.size() > 0) {
                        rvApk.setVisibility(View.VISIBLE);
                        svApkNotFound.setVisibility(View.INVISIBLE);
                        svApkNotFoundDeepScan.setVisibility(View.INVISIBLE);
                        showApkList(apkFiles);
                    } else {
                        rvApk.setVisibility(View.INVISIBLE);
                        svApkNotFound.setVisibility(View.VISIBLE);
                        svApkNotFoundDeepScan.setVisibility(View.INVISIBLE);
                    }
                }

                deepScan = !deepScan;
                break;
        }


        return false;
    }
}
