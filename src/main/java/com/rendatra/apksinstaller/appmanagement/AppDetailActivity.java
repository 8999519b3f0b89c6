/*
 * Shows one app's details and its backup archives, and lets the user back up, restore, install
 * from or delete those backups. onCreate reads an AppEntry from the launching intent and fills the
 * header. It then lists the files in the app's backup folder under Downloads and starts one
 * LoadBackupInfoTask per file to fill in each row's version in the background. Row buttons reach
 * the two-argument delete and install callbacks, which open a confirm sheet whose button calls the
 * three-argument overloads. BackupTask copies the installed APK, or zips the base and split APKs
 * through createApksArchive into an .apks file, then reads the result back with the same loaders
 * the list uses. Install broadcasts go to an InstallStatusReceiver that is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.rendatra.apksinstaller.appmanagement;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rendatra.apksinstaller.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import app.detail.DetailLayoutManager;
import app.detail.InstallStatusReceiver;
import app.ads.ui.ApkUtils;
import app.ads.ui.UninstalledAppStore;
import app.installer.ApkInstaller;
import app.detail.adapter.BackupListAdapter;
import app.detail.model.AppEntry;
import app.detail.model.BackupManifest;
import app.detail.model.BackupRecord;
import app.detail.model.BackupStub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tyrantgit.explosionfield.ExplosionField;

public class AppDetailActivity extends AppCompatActivity
        implements BackupListAdapter.ActionListener {

    @BindView(R.id.iv_back)
    public ImageView ivBack;

    @BindView(R.id.iv_app_icon)
    public ImageView ivAppIcon;

    @BindView(R.id.tv_app_name)
    public TextView tvAppName;

    @BindView(R.id.tv_app_version)
    public TextView tvAppVersion;

    @BindView(R.id.tv_package_name)
    public TextView tvPackageName;

    @BindView(R.id.iv_more)
    public ImageView ivMore;

    @BindView(R.id.tv_back_up_version)
    public TextView tvBackupVersion;

    @BindView(R.id.rv_backup)
    public RecyclerView rvBackup;

    @BindView(R.id.cl_backup)
    public ConstraintLayout btBackup;

    @BindView(R.id.bt_uninstall)
    public Button btUninstall;

    @BindView(R.id.bt_restore_from_last_backup)
    public Button btRestoreFromLastBackup;

    @BindView(R.id.pb_backing_up)
    public ProgressBar pbBackingUp;

    @BindView(R.id.cl_restore_loading)
    public ConstraintLayout clRestoreLoading;

    @BindView(R.id.tv_loading)
    public TextView tvLoadingStatus;

    public ApkInstaller installer;
    public BottomSheetDialog installSheet;
    /**
     * Rebuilt by every delete or install prompt, so the three-argument delete and install always
     * dismiss the sheet that was shown last.
     */
    public BottomSheetDialog confirmSheet;

    /**
     * These views belong to the separately inflated install sheet, not the activity layout, so
     * onCreate assigns them with findViewById instead of ButterKnife.
     */
    public ImageView bottomAppIcon;
    public TextView bottomAppName;
    public TextView bottomAppVersion;
    public Button btBottomOk;
    public Button btBottomLaunchApp;
    public ConstraintLayout clInstallSuccess;
    public ConstraintLayout clInstallFailed;
    public TextView tvErrorMessage;
    public Button btOkFailed;

    /**
     * Comes from the "extraAppInfo" intent extra. Its fromBackup flag decides whether the greyed
     * restored-state layout is used.
     */
    public AppEntry appInfo;
    public BackupListAdapter backupAdapter;
    public ApkUtils fileHelper;

    public BroadcastReceiver installReceiver;

    /**
     * Set in onCreate to Downloads/ApksInstallerBackUp/<packageName>. The initial listing,
     * BackupTask and getLatestBackup all read or write this one folder.
     */
    public File backupDir;
    public ExplosionField explosionField;

    public int iconSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        ButterKnife.bind(this);

        installer = new ApkInstaller(this);
        fileHelper = new ApkUtils(this);
        // appInfo must be present in the intent, because the next lines dereference it without a
        // null check.
        appInfo = (AppEntry) getIntent().getSerializableExtra("extraAppInfo");
        explosionField = ExplosionField.attach2Window(this);

        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        backupDir = new File(downloadDir, "ApksInstallerBackUp/" + appInfo.packageName);

        iconSize = ApkUtils.dpToPx(this, 10);
        // Passing Integer.MIN_VALUE for both sizes is Glide's original-size marker, so the icon is
        // not downscaled before the 10dp corner rounding is applied.
        Glide
                .with(this)
                .load(appInfo.loadIcon())
                .apply(new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE).transform(new RoundedCorners(ApkUtils.dpToPx(this, 10))))
                .into(ivAppIcon);

        tvAppName.setText(appInfo.appName);
        String strVer = getString(R.string.version) + ": " + appInfo.versionName;
        tvAppVersion.setText(strVer);
        tvPackageName.setText(appInfo.packageName);

        // Entries opened from the backup list get the greyed-out layout before any listeners are
        // attached.
        if (appInfo.fromBackup) {
            showRestoredState();
        }

        ivBack.setOnClickListener(v -> {
            super.onBackPressed();
        });

        ivMore.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(this, v);
            popupMenu.getMenuInflater().inflate(R.menu.app_detail_menu, popupMenu.getMenu());

            // For an entry flagged as coming from a backup, the launch item is removed, so only
            // the system-settings item remains.
            if(appInfo.isFromBackup()){
                popupMenu.getMenu().removeItem(R.id.item_launch_app);
            }

            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.item_launch_app) {
                    ApkUtils.launchApp(this, appInfo.getPackageName());
                } else if (item.getItemId() == R.id.item_system_setting) {
                    // Opens the platform's per-app details screen, addressed by a "package:" URI
                    // built from the package name.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.parse("package:" + appInfo.getPackageName());
                    intent.setData(uri);
                    startActivity(intent);

                }


                // Both branches fall through to return false, so the listener never reports the
                // click as consumed.
                return false;
            });


            popupMenu.show();

        });

        LinearLayoutManager layoutManager = new DetailLayoutManager(this, this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvBackup.setLayoutManager(layoutManager);

        backupAdapter = new BackupListAdapter(this, this);
        rvBackup.setAdapter(backupAdapter);

        // listFiles returns null when the folder is missing or unreadable. A null result and an
        // empty folder both hide the backup header.
        File[] existBackupFile = backupDir.listFiles();
        if (existBackupFile != null && existBackupFile.length > 0) {
            tvBackupVersion.setVisibility(View.VISIBLE);
            List<BackupRecord> fileList = new ArrayList<>();
            for (File f : existBackupFile) {
                // Each row starts as a placeholder with version code -1, name "???" and the file's
                // modification time. For example, three files give three placeholder rows and
                // three tasks for positions 0, 1 and 2.
                fileList.add(new BackupRecord(f, -1, "???", f.lastModified()));
            }
            backupAdapter.setData(fileList);
            // Task indexes are taken from the adapter's list after setData, so each task's result
            // replaces the row at the same index through set in onPostExecute.
            List<BackupRecord> readOnlyList = backupAdapter.getItems();
            for (int i = 0; i < readOnlyList.size(); i++) {
                new LoadBackupInfoTask(readOnlyList.get(i).file, i).execute();
            }
        } else {
            tvBackupVersion.setVisibility(View.GONE);
        }

        // bottom sheet
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null);
        installSheet = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        installSheet.setContentView(view);

        bottomAppIcon = view.findViewById(R.id.iv_app_icon);
        bottomAppName = view.findViewById(R.id.tv_app_name);
        bottomAppVersion = view.findViewById(R.id.tv_app_version);
        btBottomOk = view.findViewById(R.id.bt_ok);
        btBottomLaunchApp = view.findViewById(R.id.bt_launch_app);
        clInstallSuccess = view.findViewById(R.id.cl_install_success);
        clInstallFailed = view.findViewById(R.id.cl_install_failed);
        tvErrorMessage = view.findViewById(R.id.tv_error_message);
        btOkFailed = view.findViewById(R.id.bt_ok_failed);

        // These four action strings are the only ones the receiver will get. The same filter
        // registration stays active until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("prepareToInstall");
        filter.addAction("startInstalling");
        filter.addAction("installSuccessful");
        filter.addAction("installFail");

        installReceiver = new InstallStatusReceiver(this);
        registerReceiver(installReceiver, filter);

    }

    /**
     * Greys out the icon and texts, and swaps the backup and uninstall buttons for the restore
     * button. INVISIBLE keeps the layout space of the hidden buttons, so the rest of the screen
     * does not shift.
     */
    public final void showRestoredState() {
        ApkUtils.setGrayscale(ivAppIcon);
        tvAppName.setTextColor(getResources().getColor(R.color.colorGrey5));
        tvAppVersion.setTextColor(getResources().getColor(R.color.colorGrey4));
        tvPackageName.setTextColor(getResources().getColor(R.color.colorGrey4));
        btBackup.setVisibility(View.INVISIBLE);
        btUninstall.setVisibility(View.INVISIBLE);
        btRestoreFromLastBackup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registered, before the activity is torn down.
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    /**
     * Called from the confirm sheet's button. It removes the file and then the row at the given
     * position. If that was the last backup of an entry opened from a backup, the entry is also
     * dropped from the stored uninstalled-app list. The icon then explodes, and 1.5 seconds later
     * the activity returns result 201 and goes back.
     */
    public void delete(BackupRecord record, int position, View v) {
        record.file.delete();
        backupAdapter.remove(position);
        if (backupAdapter.getItemCount() == 0) {
            tvBackupVersion.setVisibility(View.GONE);
            if (appInfo.fromBackup) {
                List<AppEntry> restoredApps = UninstalledAppStore.getInstance(this).loadUninstalledApps();
                // Removing through the iterator avoids ConcurrentModificationException during the
                // scan. It also drops every stored entry with the same package name, not just the
                // first one.
                for (Iterator<AppEntry> iterator = restoredApps.iterator(); iterator.hasNext(); ) {
                    AppEntry a = iterator.next();
                    if (a.packageName.equals(appInfo.packageName)) {
                        iterator.remove();
                    }
                }
                UninstalledAppStore.getInstance(this).saveUninstalledApps(restoredApps);
                explosionField.explode(ivAppIcon);
                new Handler().postDelayed(() -> {
                    setResult(201);
                    onBackPressed();
                }, 1500);
            }
        }
        // confirmSheet was set by the delete prompt that led here, so the sheet the user tapped is
        // the one that gets dismissed.
        confirmSheet.dismiss();
    }

    /**
     * Passes the row position to InstallTask so that row is hidden while the install runs. The
     * install itself runs off the main thread.
     */
    public void install(BackupRecord record, int position, View v) {
        new InstallTask(Uri.fromFile(record.file), position).execute();
        confirmSheet.dismiss();
    }

    public void onInstallSheetDismissClick(View v) {
        installSheet.dismiss();
    }

    public void onInstallSheetCloseClick(View v) {
        installSheet.dismiss();
    }


    /**
     * Closes the install sheet, then launches the app by its package name.
     */
    public void onOpenSettingsClick(View v) {
        installSheet.dismiss();
        ApkUtils.launchApp(this, appInfo.packageName);
    }

    /**
     * Builds a fresh confirm sheet for each request. The message reads as the delete prompt
     * string, a space, the backup's formatted time and "?". The sheet's confirm button, reusing
     * the bt_open_developer_setting id, routes to the three-argument delete with the same record
     * and position.
     */
    @Override
    public void delete(int position, BackupRecord record) {
        View view = getLayoutInflater().inflate(R.layout.layout_confirm_bottom_sheet, null);
        confirmSheet = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        confirmSheet.setContentView(view);

        TextView tvMessage = view.findViewById(R.id.tv_message);
        Button btOpenSettings = view.findViewById(R.id.bt_open_developer_setting);
        Button btCancel = view.findViewById(R.id.bt_cancel);

        String message = getString(R.string.delete_backup_message1) + " " + fileHelper.formatTime(record.time) + "?";
        tvMessage.setText(message);

        btOpenSettings.setOnClickListener(x -> delete(record, position, x));

        btCancel.setOnClickListener(x -> confirmSheet.dismiss());


        confirmSheet.show();
    }


    /**
     * Acts only on request code 102 with RESULT_OK and ignores every other result. If
     * ApkUtils.hasBackup reports a backup for the package, the entry is flagged fromBackup,
     * stored, greyed out, and result 202 is set. Otherwise the icon explodes and the activity
     * finishes with result 201 after 1.5 seconds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK) {
            if (ApkUtils.hasBackup(appInfo.packageName)) {
                appInfo.fromBackup = true;
                UninstalledAppStore.getInstance(this).addUninstalledApp(appInfo);
                showRestoredState();
                setResult(202);
            } else {
                explosionField.explode(ivAppIcon);
                new Handler().postDelayed(() -> {
                    setResult(201);
                    onBackPressed();
                }, 1500);
            }

        }
    }

    @Override
    public void onBackupListChanged() {

    }

    /**
     * Same confirm sheet as the delete prompt, but with the restore message, and its button routes
     * to the three-argument install.
     */
    @Override
    public void install(int position, BackupRecord backupRecord) {
        View view = getLayoutInflater().inflate(R.layout.layout_confirm_bottom_sheet, null);
        confirmSheet = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        confirmSheet.setContentView(view);

        TextView tvMessage = view.findViewById(R.id.tv_message);
        Button btOpenSettings = view.findViewById(R.id.bt_open_developer_setting);
        Button btCancel = view.findViewById(R.id.bt_cancel);

        String message = getString(R.string.restore_from_backup_message1) + " " + fileHelper.formatTime(backupRecord.time) + "?";
        tvMessage.setText(message);

        btOpenSettings.setOnClickListener(x -> install(backupRecord, position, x));

        btCancel.setOnClickListener(x -> confirmSheet.dismiss());

        confirmSheet.show();
    }

    /**
     * Reads one backup file's version details off the main thread and writes them into the row at
     * position, replacing the placeholder.
     */
    public class LoadBackupInfoTask extends AsyncTask<Void, Void, BackupRecord> {

        public File file;
        public int position;

        public LoadBackupInfoTask(File file, int position) {
            this.file = file;
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public BackupRecord doInBackground(Void... voids) {
            // The extension may be null, and only "apk" and "apks" are handled. Any other file
            // yields null, and that null is passed to the adapter's set unchanged.
            String fileExt = ApkUtils.getExtension(file.getName());
            if (fileExt != null) {
                if (fileExt.equals("apk")) {
                    return loadApkBackupInfo(file);
                } else if (fileExt.equals("apks")) {
                    return loadApksBackupInfo(file);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(BackupRecord backupRecord) {
            super.onPostExecute(backupRecord);
            backupAdapter.set(position, backupRecord);
        }
    }

    /**
     * Builds a record for a plain APK. The version code comes from ApkUtils. The version name
     * comes from the archive info and becomes "???" on any exception, including a null info
     * object. The time is the file's modification time.
     */
    public final BackupRecord loadApkBackupInfo(File apkFile) {
        BackupRecord ret = new BackupRecord();
        ret.file = apkFile;
        ret.versionCode = ApkUtils.getApkVersionCode(this, apkFile.getPath());
        String versionName;
        try {
            versionName = ApkUtils.getArchiveInfo(getPackageManager(), apkFile.getPath()).versionName;
        } catch (Exception ex) {
            versionName = "???";
        }
        ret.versionName = versionName;

        ret.time = apkFile.lastModified();
        return ret;
    }

    /**
     * Reads the version details of an .apks backup. It copies the archive to a sibling named by
     * getArchiveName, unzips that copy into a sibling folder named without the extension, and
     * reads base.apk from it. Both temporary items are removed before returning, and the record
     * points at the original archive.
     */
    public final BackupRecord loadApksBackupInfo(File apksFile) {
        // requireNonNull throws if getArchiveName gives null, so a failing name lookup stops the
        // load here.
        File exportDir = new File(apksFile.getParent(), Objects.requireNonNull(ApkUtils.getArchiveName(apksFile.getName())));
        if (exportDir.exists()) {
            exportDir.delete();
        }

        ApkUtils.copyFile(apksFile, exportDir);

        File tmpInstallDir = new File(apksFile.getParent(), Objects.requireNonNull(ApkUtils.getNameWithoutExtension(exportDir.getName())));
        // A leftover folder from an earlier extraction is removed, so the unzip starts from an
        // empty folder.
        if (tmpInstallDir.exists()) {
            ApkUtils.deleteRecursively(tmpInstallDir);
        }

        ApkUtils.unzip(exportDir, tmpInstallDir);

        // Only base.apk is used for the version, so split APKs in the archive have no effect on
        // the record.
        File baseApk = new File(tmpInstallDir, "base.apk");

        BackupRecord ret = new BackupRecord();
        ret.file = apksFile;
        ret.versionCode = ApkUtils.getApkVersionCode(this, baseApk.getPath());

        String versionName;
        try {
            versionName = ApkUtils.getArchiveInfo(getPackageManager(), baseApk.getPath()).versionName;
        } catch (Exception ex) {
            versionName = "???";
        }

        ret.versionName = versionName;
        ret.time = apksFile.lastModified();

        exportDir.delete();
        ApkUtils.deleteRecursively(tmpInstallDir);

        return ret;

    }

    /**
     * Restores from the newest backup. onPreExecute shows the loading overlay and hides the
     * restore button. doInBackground finds the latest backup, which can mean extracting every
     * .apks file. onPostExecute then starts an InstallTask for it.
     */
    public class RestorePrepareTask extends AsyncTask<Void, Void, BackupRecord> {

        @Override
        public BackupRecord doInBackground(Void... voids) {
            return getLatestBackup(AppDetailActivity.this);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            String prepareMessage = getString(R.string.prepare_to_install);
            tvLoadingStatus.setText(prepareMessage);
            clRestoreLoading.setVisibility(View.VISIBLE);
            btRestoreFromLastBackup.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPostExecute(BackupRecord backupRecord) {
            super.onPostExecute(backupRecord);
            // Position -1 tells InstallTask there is no list row to hide.
            new InstallTask(Uri.fromFile(backupRecord.file), -1).execute();
        }
    }

    /**
     * Hands a backup file's URI to ApkInstaller on a worker thread. Before that, it hides the list
     * row at position unless the position is -1.
     */
    public class InstallTask extends AsyncTask<Void, Void, Void> {

        public Uri uri;
        public int position;

        public InstallTask(Uri uri, int position) {
            this.uri = uri;
            this.position = position;
        }

        @Override
        public Void doInBackground(Void... voids) {
            installer.installFromUri(uri, position);
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (position != -1) {
                backupAdapter.hideAt(position, -1);
            }
        }
    }

    /**
     * Creates a new backup in backupDir and returns its record, or null when nothing could be
     * written. onPostExecute shows a toast for null, and otherwise inserts the row and shows the
     * header.
     */
    public class BackupTask extends AsyncTask<Void, Void, BackupRecord> {

        @Override
        public BackupRecord doInBackground(Void... voids) {
            BackupRecord ret = null;

            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }

            // A split app needs all of its APK parts, so it gets an .apks archive. Any other app
            // gets a copy of its single APK.
            boolean isSplitApp = ApkUtils.isSplitApp(getApplicationContext(), appInfo.packageName);

            if (!isSplitApp) {
                Context context = getBaseContext();
                String pkgName = appInfo.packageName;

                Map<String, String> pathMap = new HashMap<>();

                // Builds a map from every installed package to its public source APK path, then
                // looks up this app in it.
                List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
                if (packageInfoList != null && !packageInfoList.isEmpty()) {
                    for (PackageInfo item : packageInfoList) {
                        try {
                            String packageName = item.applicationInfo.packageName;
                            File publicSourceApk = new File(item.applicationInfo.publicSourceDir);
                            if (publicSourceApk.exists()) {
                                pathMap.put(packageName, publicSourceApk.getAbsolutePath());
                            }
                        } catch (Exception ex) {
                            // A package that throws here is skipped, so one bad entry does not
                            // abort the whole scan.
                            ex.getMessage();
                        }
                    }
                }

                String publicSourceDir = pathMap.get(pkgName);
                File publicSourceApk = null;
                if (publicSourceDir != null) {
                    File file = new File(publicSourceDir);
                    if (file.exists()) {
                        publicSourceApk = file;
                    }
                }

                // If the app's APK was not found, ret stays null and onPostExecute reports the
                // failure.
                if (publicSourceApk != null) {
                    // The name is app name, underscore, version, then the current millis in
                    // parentheses. For example, app "Foo" version "1.2" at millis 123 gives
                    // "Foo_1.2(123).apk".
                    String backupFileName = appInfo.appName + "_" + appInfo.versionName + "(" + System.currentTimeMillis() + ").apk";
                    File retFile = new File(backupDir, backupFileName);
                    ApkUtils.copyFile(publicSourceApk, retFile);

                    ret = loadApkBackupInfo(retFile);
                }
            } else {
                try {
                    Context context = AppDetailActivity.this;
                    String pkgName = appInfo.packageName;
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);

                    // Collects the base APK followed by each split APK path. splitPublicSourceDirs
                    // can be null, in which case only the base APK is added.
                    List<File> packageFiles = new ArrayList<>();
                    packageFiles.add(new File(applicationInfo.publicSourceDir));
                    if (applicationInfo.splitPublicSourceDirs != null) {
                        for (String path : applicationInfo.splitPublicSourceDirs) {
                            packageFiles.add(new File(path));
                        }
                    }

                    String backupFileName = appInfo.appName + "_" + appInfo.versionName + "(" + System.currentTimeMillis() + ").apks";
                    File retFile = new File(backupDir, backupFileName);

                    createApksArchive(AppDetailActivity.this, retFile, packageFiles);
                    ret = loadApksBackupInfo(retFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible from here until onPostExecute hides it.
            if (pbBackingUp.getVisibility() != View.VISIBLE) {
                pbBackingUp.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPostExecute(BackupRecord backupRecord) {
            super.onPostExecute(backupRecord);
            if (pbBackingUp.getVisibility() != View.GONE) {
                pbBackingUp.setVisibility(View.GONE);
            }
            // A backup that could not be written adds no row; the failure is shown instead.
            if (backupRecord == null) {
                Toast.makeText(AppDetailActivity.this, R.string.backup_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            backupAdapter.insert(backupRecord);
            // Right after an insert the count is at least 1, so in practice the header becomes
            // visible.
            if (backupAdapter.getItemCount() > 0) {
                tvBackupVersion.setVisibility(View.VISIBLE);
            } else {
                tvBackupVersion.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Writes an uncompressed zip in this order: meta.sai_v2.json, meta.sai_v1.json, an optional
     * icon.png, then every package file in sorted order. For STORED entries, ZipOutputStream needs
     * the size, compressed size and CRC before putNextEntry, so each file is read once for its CRC
     * and again for its bytes.
     */
    public static void createApksArchive(AppDetailActivity mContext, File outputFile, List<File> packageFiles)
            throws IOException, PackageManager.NameNotFoundException {

        Uri uri = Uri.fromFile(outputFile);
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(mContext.appInfo.packageName, 0);

        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        String packageName = applicationInfo.packageName;
        String applicationName = applicationInfo.loadLabel(packageManager).toString();
        // getLongVersionCode is used on Android P and later, and the int versionCode field on
        // older releases.
        long packageVersionCode = ApkUtils.isSdkAtLeast(Build.VERSION_CODES.P) ? packageInfo.getLongVersionCode() : packageInfo.versionCode;

        String[] splitPublicSourceDirs = applicationInfo.splitPublicSourceDirs;

        Uri icon;
        {
            // An icon resource id of 0 means no icon. Otherwise the icon is addressed as an
            // android.resource URI of the package and resource id.
            int iconRes = applicationInfo.icon;
            if (iconRes != 0) {
                icon = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(packageName)
                        .path(String.valueOf(iconRes))
                        .build();
            } else {
                icon = null;
            }
        }

        try (ZipOutputStream zipOutputStream =
                     new ZipOutputStream(mContext.getContentResolver().openOutputStream(uri))) {
            List<File> sortedFiles = new ArrayList();

            sortedFiles.addAll(packageFiles);

            // File ordering compares pathnames, so the APK entries are written in path order, not
            // in the order they were collected.
            Collections.sort(sortedFiles);

            long now = System.currentTimeMillis();

            // Total bytes of all package files, recorded in the manifest as the "apk_files"
            // component. For example, a 10 MB base and a 2 MB split record 12 MB.
            long totalLen = 0;
            for (File f : sortedFiles) {
                totalLen += f.length();
            }

            BackupManifest backupManifest = BackupManifest.buildManifest(mContext,  mContext.appInfo.packageName, now);
            // buildManifest may leave the component list null. It is created here so the add below
            // cannot fail.
            if (backupManifest.backupComponents == null) {
                backupManifest.backupComponents = new ArrayList<>();
            }
            backupManifest.backupComponents.add(new BackupManifest.BackupComponent("apk_files",totalLen,null));
            byte[] metadata = new Gson().toJson(backupManifest).getBytes(StandardCharsets.UTF_8);

            // Sets the stream-wide default to STORED as well as the entry's own method, matching
            // the size and CRC fields filled in below.
            zipOutputStream.setMethod(ZipOutputStream.STORED);
            ZipEntry metaEntry = new ZipEntry("meta.sai_v2.json");
            metaEntry.setMethod(ZipOutputStream.STORED);
            metaEntry.setCompressedSize(metadata.length);
            metaEntry.setSize(metadata.length);
            metaEntry.setCrc(ApkUtils.getCrc32(new ByteArrayInputStream(metadata)));
            metaEntry.setTime(now);

            zipOutputStream.putNextEntry(metaEntry);
            zipOutputStream.write(metadata);
            zipOutputStream.closeEntry();

            {
                BackupStub backupStub = new BackupStub();
                byte[] _metadata = new Gson().toJson(backupStub).getBytes(StandardCharsets.UTF_8);

                zipOutputStream.setMethod(ZipOutputStream.STORED);
                ZipEntry _metaEntry = new ZipEntry("meta.sai_v1.json");
                _metaEntry.setMethod(ZipOutputStream.STORED);
                _metaEntry.setCompressedSize(_metadata.length);
                _metaEntry.setSize(_metadata.length);
                _metaEntry.setCrc(ApkUtils.getCrc32(new ByteArrayInputStream(_metadata)));
                _metaEntry.setTime(now);

                zipOutputStream.putNextEntry(_metaEntry);
                zipOutputStream.write(_metadata);
                zipOutputStream.closeEntry();

            }

            if (icon != null) {
                // Any failure while copying the icon is swallowed, so the archive is simply
                // written without icon.png.
                File iconFile = null;
                try {
                    iconFile = ApkUtils.copyUriToTempFile(mContext, icon);
                } catch (Exception ignored) {
                }
                if (iconFile != null) {
                    zipOutputStream.setMethod(ZipOutputStream.STORED);
                    ZipEntry iconEntry = new ZipEntry("icon.png");
                    iconEntry.setMethod(ZipOutputStream.STORED);
                    iconEntry.setCompressedSize(iconFile.length());
                    iconEntry.setSize(iconFile.length());
                    iconEntry.setCrc(ApkUtils.getCrc32(new FileInputStream(iconFile)));
                    iconEntry.setTime(now);

                    zipOutputStream.putNextEntry(iconEntry);

                    try (FileInputStream fileInputStream = new FileInputStream(iconFile)) {
                        byte[] buffer = new byte[1024 * 1024];
                        int count;
                        while ((count = fileInputStream.read(buffer)) > 0) {
                            zipOutputStream.write(buffer, 0, count);
                        }
                    }

                    zipOutputStream.closeEntry();

                    // The temporary icon copy is removed once its bytes are in the archive.
                    iconFile.delete();
                }
            }

            for (File f : sortedFiles) {
                zipOutputStream.setMethod(ZipOutputStream.STORED);
                // Only the file name is used as the entry name, so every APK sits at the archive
                // root with no folders.
                ZipEntry entry = new ZipEntry(f.getName());
                entry.setMethod(ZipOutputStream.STORED);
                entry.setCompressedSize(f.length());
                entry.setSize(f.length());
                entry.setCrc(ApkUtils.getCrc32(new FileInputStream(f)));
                entry.setTime(now);

                zipOutputStream.putNextEntry(entry);

                try (FileInputStream fileInputStream = new FileInputStream(f)) {
                    byte[] buffer = new byte[512 * 1024];
                    int count;
                    while ((count = fileInputStream.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, count);
                    }
                }

                zipOutputStream.closeEntry();
            }

        }
    }

    /**
     * Loads a record for every .apk and .apks file in the activity's backup folder and returns the
     * newest one by modification time. Each .apks file is extracted to read its version.
     */
    public static BackupRecord getLatestBackup(AppDetailActivity mContext) {
        List<BackupRecord> backupRecords = new ArrayList<>();
        BackupRecord backupRecord;

        File[] files = mContext.backupDir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                String fileExt = ApkUtils.getExtension(f.getName());
                if (fileExt != null) {
                    if (fileExt.equals("apk")) {
                        backupRecord = mContext.loadApkBackupInfo(f);
                        backupRecords.add(backupRecord);
                    } else if (fileExt.equals("apks")) {
                        backupRecord = mContext.loadApksBackupInfo(f);
                        backupRecords.add(backupRecord);
                    }
                }
            }
        }

        // Comparing b against a sorts newest first. For example, times 100, 300 and 200 become
        // 300, 200 and 100.
        Collections.sort(backupRecords, (a, b) -> Long.compare(b.time, a.time));

        // At least one .apk or .apks backup must exist, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        return backupRecords.get(0);
    }

}
