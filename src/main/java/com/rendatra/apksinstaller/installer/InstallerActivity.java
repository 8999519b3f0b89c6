/*
 * Installs an APK, APKS or XAPK and shows preparing, installing, success or failure on one screen.
 * A VIEW intent with a data uri, arriving in onCreate or onNewIntent, runs CopyApkTask: it copies
 * the content into the cache directory, parses and shows it, then runs InstallApkTask on the copy.
 * Otherwise an ApkInfo extra is installed straight from its file. Progress broadcasts reach an
 * InstallReceiver registered in onCreate and unregistered in onDestroy. The on* methods below
 * update the views, and the success and failure handlers also delete the cached copy. Back press
 * returns a result only when an item position was supplied.
 */
package com.rendatra.apksinstaller.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rendatra.apksinstaller.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.ads.ui.ApkUtils;
import app.ads.ui.NativeAdHelper;
import app.ads.ui.ResizeAnimation;
import app.detail.model.AppEntry;
import app.installer.ApkInstaller;
import app.installer.InstallReceiver;
import app.installer.source.ApkEntry;
import app.installer.source.ApkListSource;
import app.installer.source.ApksSource;
import app.installer.source.ContentUriSource;
import app.installer.source.InstallSource;
import app.installer.source.SingleApkEntry;
import app.installer.source.XapkSource;
import app.installer.model.ApkInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class InstallerActivity extends AppCompatActivity implements NativeAdHelper.NativeAdListener {

	public ApkInfo apkInfo;
	public ApkInstaller installer;
	public BroadcastReceiver installReceiver;
	/**
	 * -1 means the caller supplied no position. onBackPressed sets a result only when this is not
	 * -1.
	 */
	public int itemPosition = -1;
	/**
	 * Chooses between RESULT_OK with the ApkInfo and RESULT_CANCELED in onBackPressed.
	 */
	public boolean installSucceeded = false;
	public NativeAdHelper nativeAd;
	/**
	 * Icon sizes in pixels: 40dp while installing and 70dp at rest. showInstallingProgress and
	 * resetIconAnimation animate between them.
	 */
	public int iconSmallSize;
	public int iconLargeSize;

	@BindView(R.id.iv_app_icon) public ImageView ivAppIcon;
	@BindView(R.id.pb_installing) public ProgressBar pbInstalling;
	@BindView(R.id.tv_message) public TextView tvMessage;
	@BindView(R.id.tv_app_name) public TextView tvAppName;
	@BindView(R.id.tv_app_version) public TextView tvAppVersion;
	@BindView(R.id.cl_install_success) public ConstraintLayout clInstallSuccess;
	@BindView(R.id.cl_install_failed) public ConstraintLayout clInstallFailed;
	@BindView(R.id.tv_error_message) public TextView tvErrorMessage;
	@BindView(R.id.bt_ok) public Button btOk;
	@BindView(R.id.bt_launch_app) public Button btLaunchApp;
	@BindView(R.id.bt_ok_failed) public Button btOkFailed;
	@BindView(R.id.fl_ad_placeholder) public FrameLayout flAdPlaceholder;


	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Each new VIEW intent with data resets the header to placeholders and starts a fresh
		// copy. Intents without data are ignored.
		if (Intent.ACTION_VIEW.equals(newIntent.getAction()) && newIntent.getData() != null) {
			updateApkInfo(null);
			Uri install = newIntent.getData();
			new CopyApkTask(install).execute();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installer);

		ButterKnife.bind(this);
		// Created before any task runs, because InstallApkTask reads installer.context.
		installer = new ApkInstaller(this);
		this.iconSmallSize = ApkUtils.dpToPx(this, 40.0F);
		this.iconLargeSize = ApkUtils.dpToPx(this, 70.0F);
		nativeAd = new NativeAdHelper(this,this,this);
		nativeAd.loadNativeAd(getString(R.string.native_fluid),0,flAdPlaceholder);
		IntentFilter filter = new IntentFilter();
		filter.addAction("prepareToInstall");
		filter.addAction("startInstalling");
		filter.addAction("installSuccessful");
		filter.addAction("installFail");
		installReceiver = new InstallReceiver(this);
		// Registered before any task starts, and paired with unregisterReceiver in onDestroy.
		registerReceiver(installReceiver, filter);

		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {

			int flag = getIntent().getFlags();
			// A launch from recents replays the original VIEW intent. Skipping it avoids copying
			// and installing the same file again.
			if((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
				Uri uri = intent.getData();
				updateApkInfo(null);
				new CopyApkTask(uri).execute();
			}
		}
		else {
			// Non-VIEW launches expect an ApkInfo extra and a position. Without an ApkInfo,
			// nothing is installed and the layout stays as inflated.
			apkInfo = (ApkInfo) intent.getSerializableExtra("apkInfo");
			this.itemPosition = intent.getIntExtra("itemPosition", -1);
			if (apkInfo != null) {
				updateApkInfo(apkInfo);
				Uri uri = Uri.fromFile(apkInfo.file);
				new InstallApkTask(uri, false).execute();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(installReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Callers that gave no position get no explicit result, and super.onBackPressed() applies
		// its default.
		if(itemPosition != -1){
			if (installSucceeded) {
				Intent goodIntent = new Intent();
				goodIntent.putExtra("apkInfo", apkInfo);
				int installState = apkInfo.installState;
				goodIntent.putExtra("itemPosition", itemPosition);
				setResult(RESULT_OK, goodIntent);
			} else {
				setResult(RESULT_CANCELED);
			}
		}
		super.onBackPressed();
	}

	/**
	 * Update the view with the {@link ApkInfo}.
	 */
	public final void updateApkInfo(ApkInfo apkInfo) {
		// A null ApkInfo shows the launcher icon and "???" texts, and resets the screen to the
		// preparing state with both action buttons hidden. A non-null one only refreshes the icon,
		// name and version.
		this.apkInfo = apkInfo;
		if(apkInfo != null) {
			// Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the icon loads at its source size
			// before the 10dp rounded-corner transform is applied.
			Glide.with(this).load(apkInfo.getIconModel())
					.apply(new RequestOptions()
							.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
							.transform(new RoundedCorners(ApkUtils.dpToPx(this, 10.0F))))
					.into(ivAppIcon);
			tvAppName.setText(apkInfo.appName);
			tvAppVersion.setText(getString(R.string.version) + ": " + apkInfo.versionName);
		}else{
			Glide.with(this).load(R.mipmap.ic_launcher)
					.apply(new RequestOptions()
							.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
							.transform(new RoundedCorners(ApkUtils.dpToPx(this, 10.0F))))
					.into(ivAppIcon);
			tvAppName.setText("???");
			tvAppVersion.setText(getString(R.string.version) + ": ???");
			clInstallFailed.setVisibility(View.GONE);
			clInstallSuccess.setVisibility(View.VISIBLE);
			tvMessage.setText(R.string.prepare_to_install);
			btLaunchApp.setVisibility(View.GONE);
			btOk.setVisibility(View.GONE);
		}
	}

	public final void resetIconAnimation() {
		// Inverse of showInstallingProgress: it hides the spinner and grows the icon from 40dp
		// back to 70dp over 200 ms.
		pbInstalling.setVisibility(View.INVISIBLE);
		ResizeAnimation resizeAnimation = new ResizeAnimation(ivAppIcon, iconSmallSize, iconSmallSize, iconLargeSize,iconLargeSize);
		resizeAnimation.setDuration(200L);
		ivAppIcon.startAnimation(resizeAnimation);
	}

	public final void deleteCachedFile(File cachedFile) {
		File cacheDir = getCacheDir();
		// Only the file name is used. For example, /sdcard/Download/a.apk removes cacheDir/a.apk,
		// which is the copy CopyApkTask made, while the original file is left alone.
		File apkCopy = new File(cacheDir, cachedFile.getName());
		if (apkCopy.exists())
			apkCopy.delete();
	}



	/**
	 * Copies the content behind the given uri into the cache, parses the copy in the background,
	 * shows the result via {@link #showApkInfo(InstallerActivity, ApkInfo)} and then starts the installation.
	 */
	public class CopyApkTask extends AsyncTask<Void, Void, ApkInfo> {

		public Uri installUri = null;
		public File cacheFile = null;
		public Uri uri;
		public String errorMessage;

		/**
		 * Any cached file with the same name is replaced; the copy runs in doInBackground. If the
		 * uri cannot be opened, installUri stays null and the failure is shown.
		 */
		public CopyApkTask(Uri uri) {
			this.uri = uri;
			String path = uri.getPath();
			// The cache name is the last segment of the uri path. For example, a path of
			// /docs/app.xapk gives cacheDir/app.xapk, which keeps the extension InstallApkTask
			// later relies on.
			File apkFile = new File(path);
			cacheFile = new File(getCacheDir(), apkFile.getName());
			if (cacheFile.exists()) {
				cacheFile.delete();
			}

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			tvMessage.setText(R.string.prepare_to_install);
		}

		@Override
		public ApkInfo doInBackground(Void... unused) {
			try {
				// ContentResolver opens content and file uris alike. Both exceptions caught below
				// leave installUri null.
				InputStream source = getContentResolver().openInputStream(uri);
				ApkUtils.copyStreamToFile(source, cacheFile);
				// Set only after the copy completes, so onPostExecute treats a non-null installUri
				// as success.
				installUri = Uri.fromFile(cacheFile);
			} catch (FileNotFoundException | SecurityException e) {
				errorMessage = e.getMessage();
				return null;
			}
			return ApkUtils.getApkInfo(getApplicationContext(), cacheFile);
		}

		@Override
		public void onPostExecute(ApkInfo apkInfo) {
			super.onPostExecute(apkInfo);
			// A failed copy skips parsing and installing, shows the exception message and removes
			// any partial cache file.
			if (installUri == null) {
				onInstallFailed(errorMessage, cacheFile);
				return;
			}
			showApkInfo(InstallerActivity.this, apkInfo);
			// copied=true makes InstallApkTask choose an install source by file extension.
			new InstallApkTask(installUri, true).execute();

		}
	}

	public static void showApkInfo(InstallerActivity installerActivity, ApkInfo apkInfo) {
		installerActivity.updateApkInfo(apkInfo);
	}

	/**
	 * Fills the current {@link ApkInfo} with the data of the installed package and shows it.
	 */
	public static void showInstalledApp(InstallerActivity activity, String packageName) {
		// Requires activity.apkInfo to be non-null. Its fields are overwritten in place with the
		// installed package's data, and installState is set to 1.
		activity.apkInfo.packageName = packageName;
		AppEntry appEntry = ApkUtils.getAppEntry(activity.getApplicationContext(), packageName);
		ApkInfo apkInfo = activity.apkInfo;
		apkInfo.appName = appEntry.appName;
		apkInfo.icon = ApkUtils.drawableToBytes(appEntry.loadIcon());
		apkInfo.versionCode = appEntry.versionCode;
		apkInfo.versionName = appEntry.versionName;
		apkInfo.installState = 1;
		activity.updateApkInfo(apkInfo);
	}

	public class InstallApkTask extends AsyncTask<Void, Void, Void> {

		public Uri apkUri;
		public boolean copied = false;

		public InstallApkTask(Uri apkUri, boolean copied) {
			this.apkUri = apkUri;
			this.copied = copied;
		}

		@Override
		public Void doInBackground(Void... voids) {
			// Only cached copies are dispatched by extension. APKS and XAPK are read through a
			// ContentUriSource over the cache uri, while a plain APK becomes a one-entry
			// ApkListSource built from the file.
			if (copied) {
				String path = this.apkUri.getPath();
				if (path != null) {
					File file = new File(path);
					String extension = ApkUtils.getExtension(file.getName());
					InstallSource source;
					if ("apks".equals(extension)) {
						Context context = installer.context;
						source = new ApksSource(context, new ContentUriSource(context, this.apkUri));
					} else if ("xapk".equals(extension)) {
						Context context = installer.context;
						source = new XapkSource(context, new ContentUriSource(context, this.apkUri));
					} else {
						// A single APK is installed from the file itself.
						if ("apk".equals(extension)) {
							ArrayList<ApkEntry> entries = new ArrayList<>();
							entries.add(new SingleApkEntry(file));
							installer.installUriSource(new ApkListSource(entries), this.apkUri);
						}
						// The early return skips the shared installUriSource call below. For an
						// unrecognised extension, nothing is installed at all.
						return null;
					}
					installer.installUriSource(source, this.apkUri);
				}
			} else {
				// Files named by an ApkInfo are installed directly, with -1 passed as the second
				// argument.
				installer.installFromUri(this.apkUri, -1);
			}
			return null;
		}
	}

	public void showInstallingProgress() {
		// The guard makes repeated prepare notifications harmless: the shrink animation and view
		// reset run only while the spinner is hidden.
		if (pbInstalling.getVisibility() != View.VISIBLE) {
			pbInstalling.setVisibility(View.VISIBLE);
			ResizeAnimation resizeAnimation = new ResizeAnimation(ivAppIcon, iconLargeSize, iconLargeSize, iconSmallSize, iconSmallSize);
			ivAppIcon.startAnimation(resizeAnimation);
			clInstallFailed.setVisibility(View.GONE);
			clInstallSuccess.setVisibility(View.VISIBLE);
			tvMessage.setText(R.string.prepare_to_install);
			btLaunchApp.setVisibility(View.GONE);
			btOk.setVisibility(View.GONE);
		}
	}

	/**
	 * Broadcast-facing entry points. onPrepareInstall and onInstalling only delegate to the
	 * matching view updates.
	 */
	public void onPrepareInstall() {
		showInstallingProgress();
	}

	public void showInstallingText() {
		tvMessage.setText(R.string.installing_app);
	}

	public void onInstalling() {
		showInstallingText();
	}

	public void showFailure(String message) {
		resetIconAnimation();
		if (apkInfo != null){
			Glide.with(this).load(apkInfo.getIconModel())
					.apply(new RequestOptions()
							.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
							.transform(new RoundedCorners(ApkUtils.dpToPx(this, 10.0F))))
					.into(ivAppIcon);
			// Empty name or version strings are shown as "???", matching the placeholder used for
			// a null ApkInfo.
			if (apkInfo.appName.isEmpty()) {
				tvAppName.setText("???");
			}
			else {
				tvAppName.setText(apkInfo.appName);
			}
			if (apkInfo.versionName.isEmpty()) {
				tvAppVersion.setText(getString(R.string.version) + ": ???");
			}
			else {
				tvAppVersion.setText(getString(R.string.version) + ": " + apkInfo.versionName);
			}
		}
		else {
			Glide.with(this).load(R.mipmap.ic_launcher)
					.apply(new RequestOptions()
							.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
							.transform(new RoundedCorners(ApkUtils.dpToPx(this, 10.0F))))
					.into(ivAppIcon);
			tvAppName.setText("???");
			tvAppVersion.setText(getString(R.string.version) + ": ???");
		}
		clInstallFailed.setVisibility(View.VISIBLE);
		clInstallSuccess.setVisibility(View.GONE);
		tvErrorMessage.setText(message);
		// The failure OK button goes through onBackPressed, so the same result rules apply as for
		// the back key.
		btOkFailed.setOnClickListener(v -> onBackPressed());
	}

	public void onInstallFailed(String message, File cachedFile) {
		// The failure is shown first, then the cached copy named after cachedFile is removed.
		showFailure(message);
		deleteCachedFile(cachedFile);
	}

	public void showSuccess() {
		resetIconAnimation();
		tvMessage.setText(R.string.install_successful_message);
		clInstallFailed.setVisibility(View.GONE);
		clInstallSuccess.setVisibility(View.VISIBLE);
		btLaunchApp.setVisibility(View.VISIBLE);
		btOk.setVisibility(View.VISIBLE);
		// Launching uses apkInfo.packageName, which showInstalledApp fills from the installed
		// package.
		btLaunchApp.setOnClickListener(this::openApp);
		btOk.setOnClickListener(v -> onBackPressed());
	}

	public void onInstallSucceeded(File cachedFile) {
		showSuccess();
		deleteCachedFile(cachedFile);
	}

	public void openApp(View view) {
		ApkUtils.launchApp(this, apkInfo.packageName);
	}

	/**
	 * These ad callbacks need no screen changes, so they are left empty.
	 */
	@Override
	public void onAdOpened() {

	}

	@Override
	public void onAdFailed() {

	}

	@Override
	public void onAdClosed() {

	}

	@Override
	public void onAdClicked() {

	}
}
