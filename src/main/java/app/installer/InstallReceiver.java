/*
 * Passes install progress broadcasts on to an InstallerActivity. A broadcast that carries an
 * apkUri extra drives the file-based callbacks, with a File built from the uri path, but only
 * while the activity has an apkInfo. Any other broadcast is handled only when itemPosition is -1
 * and drives the progress, text, success and failure views. On success or failure installSucceeded
 * is set. When the package name is the "???" placeholder, showInstalledApp is called with the
 * package name from the broadcast.
 */
package app.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rendatra.apksinstaller.installer.InstallerActivity;

import app.installer.model.ApkInfo;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver {

    public final InstallerActivity activity;

    public InstallReceiver(InstallerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        // Broadcasts without an action are ignored.
        if (intent.getAction() == null) return;

        String action = intent.getAction();

        // Only installUriSource attaches apkUri, so its presence picks the branch.
        Uri uri = intent.getParcelableExtra("apkUri");
        if (uri != null) {
            String path = uri.getPath();
            if (path == null) return;
            File file = new File(path);

            // Uri-tagged broadcasts that arrive before the activity has an apkInfo are dropped.
            if (activity.apkInfo != null) {
                if ("prepareToInstall".equals(action)) {
                    activity.onPrepareInstall();
                } else if ("startInstalling".equals(action)) {
                    activity.onInstalling();
                } else if ("installSuccessful".equals(action)) {
                    activity.installSucceeded = true;
                    // The key is the string value of PackageInstaller.EXTRA_PACKAGE_NAME.
                    String packageN = intent.getStringExtra("android.content.pm.extra.PACKAGE_NAME");
                    if (activity.apkInfo.packageName.equals("???")) {
                        InstallerActivity.showInstalledApp(activity, packageN);
                    }
                    activity.onInstallSucceeded(file);
                } else if ("installFail".equals(action)) {
                    activity.installSucceeded = false;
                    String errMsg = intent.getStringExtra("errorMessage");
                    activity.onInstallFailed(errMsg, file);
                }
            }
        } else {
            // With -999 as the default, a broadcast that has neither apkUri nor itemPosition fails
            // the -1 check and is ignored.
            int pos = intent.getIntExtra("itemPosition", -999);
            // Position -1 marks an install started without an apk uri
            if(pos == -1) {
                if ("prepareToInstall".equals(action)) {
                    activity.showInstallingProgress();
                } else if ("startInstalling".equals(action)) {
                    activity.showInstallingText();
                } else if ("installSuccessful".equals(action)) {
                    activity.installSucceeded = true;
                    String packageN = intent.getStringExtra("android.content.pm.extra.PACKAGE_NAME");
                    // A screen that has no ApkInfo yet gets an unknown one, filled from the package.
                    if (activity.apkInfo == null) {
                        activity.apkInfo = new ApkInfo(null, "???", "", null, 0, "", null, 0);
                    }
                    // A placeholder created just above always passes this check, so the screen is
                    // filled from the installed package.
                    if (activity.apkInfo.packageName.equals("???")) {
                        InstallerActivity.showInstalledApp(activity, packageN);
                    }
                    activity.showSuccess();
                } else if ("installFail".equals(action)) {
                    activity.installSucceeded = false;
                    String errMsg = intent.getStringExtra("errorMessage");
                    activity.showFailure(errMsg);
                }
            }
        }
    }
}
