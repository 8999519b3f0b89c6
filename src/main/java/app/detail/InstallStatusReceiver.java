/*
 * Turns install progress broadcasts into changes on the app detail screen. The action names the
 * stage, and the itemPosition extra says where to show it: -1, the default, means the screen's own
 * restore panel; any other value is a backup list row, redrawn by a partial rebind with payload 0
 * while installing and 1 when finished. The success and failure stages also fill and show the
 * install bottom sheet. Actions it does not know are ignored.
 */
package app.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.view.View;

import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.appmanagement.AppDetailActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class InstallStatusReceiver extends BroadcastReceiver {

    public final AppDetailActivity activity;

    public InstallStatusReceiver(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action matches no stage, so it is dropped before any extra is
        // read.
        if (intent.getAction() == null)
            return;
        String action = intent.getAction();
        int pos = intent.getIntExtra("itemPosition", -1);
        if ("prepareToInstall".equals(action)) {
            // The prepare stage is handed to the activity's onBackupListChanged, and the position
            // extra is not used.
            activity.onBackupListChanged();
        } else if ("startInstalling".equals(action)) {
            if (pos == -1) {
                String str = activity.getString(R.string.installing);
                activity.tvLoadingStatus.setText(str);
                activity.clRestoreLoading.setVisibility(View.VISIBLE);
                activity.btRestoreFromLastBackup.setVisibility(View.INVISIBLE);
            } else {
                // Payload 0 makes BackupListAdapter show the installing text on that row and hide
                // its restore and delete buttons, without a full rebind.
                activity.backupAdapter.notifyItemRangeChanged(pos, 1, 0);
            }
        } else if ("installSuccessful".equals(action)) {
            intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);

            // Returns the header to its normal look: the icon filter is cleared, the name, version
            // and package text get the normal colours, and the backup and uninstall buttons come
            // back.
            activity.ivAppIcon.clearColorFilter();
            activity.tvAppName.setTextColor(activity.getResources().getColor(R.color.colorText));
            activity.tvAppVersion.setTextColor(activity.getResources().getColor(R.color.colorGrey6));
            activity.tvPackageName.setTextColor(activity.getResources().getColor(R.color.colorGrey6));
            activity.btRestoreFromLastBackup.setVisibility(View.INVISIBLE);
            activity.btBackup.setVisibility(View.VISIBLE);
            activity.btUninstall.setVisibility(View.VISIBLE);

            if (pos == -1) {
                activity.clRestoreLoading.setVisibility(View.INVISIBLE);
            } else {
                // Payload 1 hides the row's loading layout and shows its buttons again.
                activity.backupAdapter.notifyItemRangeChanged(pos, 1, 1);
            }

            // Integer.MIN_VALUE is Glide's original-size value, so the icon is not resized, only
            // rounded with a radius of iconSize.
            Glide.with(activity).load(activity.appInfo.loadIcon()).apply(new RequestOptions().override(
                            Integer.MIN_VALUE,
                            Integer.MIN_VALUE)
                    .transform(new RoundedCorners(activity.iconSize))).into(activity.bottomAppIcon);
            activity.bottomAppName.setText(activity.appInfo.appName);
            String version = activity.getString(R.string.version) + ": " + activity.appInfo.versionName;
            activity.bottomAppVersion.setText(version);
            activity.clInstallFailed.setVisibility(View.GONE);
            activity.clInstallSuccess.setVisibility(View.VISIBLE);
            // Shown only when closed, so a later broadcast just updates the panels of an open
            // sheet.
            if (!activity.installSheet.isShowing())
                activity.installSheet.show();
            activity.btBottomOk.setOnClickListener(activity::onInstallSheetCloseClick);
            activity.btBottomLaunchApp.setOnClickListener(activity::onOpenSettingsClick);

            activity.setResult(203);

        } else if ("installFail".equals(action)) {
            String msg = intent.getStringExtra("errorMessage");
            if (pos == -1) {
                activity.clRestoreLoading.setVisibility(View.INVISIBLE);
                // Unlike the success branch, failure brings the header restore button back.
                activity.btRestoreFromLastBackup.setVisibility(View.VISIBLE);
            } else
                activity.backupAdapter.notifyItemRangeChanged(pos, 1, 1);

            Glide.with(activity).load(activity.appInfo.loadIcon()).apply(new RequestOptions().override(
                            Integer.MIN_VALUE,
                            Integer.MIN_VALUE)
                    .transform(new RoundedCorners(activity.iconSize))).into(activity.bottomAppIcon);
            activity.bottomAppName.setText(activity.appInfo.appName);
            String version = activity.getString(R.string.version) + ": " + activity.appInfo.versionName;
            activity.bottomAppVersion.setText(version);
            activity.clInstallFailed.setVisibility(View.VISIBLE);
            activity.clInstallSuccess.setVisibility(View.GONE);
            // The text comes from the errorMessage extra; getStringExtra gives null when it is
            // absent.
            activity.tvErrorMessage.setText(msg);
            if (!activity.installSheet.isShowing())
                activity.installSheet.show();

            activity.btOkFailed.setOnClickListener(activity::onInstallSheetDismissClick);
        }
    }
}
