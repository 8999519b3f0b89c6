/*
 * Receives the package installer's status callback for an install session and turns it into an
 * app-wide broadcast that carries the item position and apk uri. A pending-user-action status
 * forwards the system's confirmation intent to ConfirmationIntentWrapperActivity. Success reloads
 * UninstalledAppStore and broadcasts "installSuccessful" with the package name. Any other status,
 * including a missing one, is resolved into a readable error message and broadcast as
 * "installFail". Each command is handled once: the service stops itself and asks not to be
 * recreated.
 */
package com.rendatra.apksinstaller.installer;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.rendatra.apksinstaller.R;

import app.ads.ui.ApkUtils;
import app.ads.ui.UninstalledAppStore;
import app.installer.model.InstallErrorCode;

/**
 * Handles the result of the installation intent and broadcasts the outcome.
 */
public class InstallService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1);
        // -1 marks an unknown position. It is copied into every outgoing intent so receivers can
        // match the result to their list entry.
        int itemPosition = intent.getIntExtra("itemPosition", -1);
        Uri uri = intent.getParcelableExtra("apkUri");
        String uriDescription = "service uri: " + uri;
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Log.d("testttt", "Requesting user confirmation for installation");
                Intent confirmationIntent =
                        intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // The position is also attached to the confirmation intent itself, as well as
                // being passed separately to start().
                confirmationIntent.putExtra("itemPosition", itemPosition);
                // Any exception from launching the wrapper is caught, so the service still reaches
                // stopSelf() below.
                try {
                    ConfirmationIntentWrapperActivity.start(this, confirmationIntent, itemPosition);
                } catch (Exception e) {
                    e.getMessage();
                }

                break;

            case PackageInstaller.STATUS_SUCCESS:
                Log.d("abccc", "Installation succeed in service");
                String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                // The store is reloaded before the success broadcast is sent.
                UninstalledAppStore.getInstance(this).loadUninstalledApps();
                Intent successIntent = new Intent();
                successIntent.putExtra("apkUri", uri);
                successIntent.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
                Log.d("1235", "success " + packageName);

                successIntent.putExtra("itemPosition", itemPosition);
                successIntent.setAction("installSuccessful");
                sendBroadcast(successIntent);
                break;

            default:
                Log.d("testttt", "Installation failed");
                String installPackageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                Log.d("1235", "fail " + installPackageName);
                Intent failIntent = new Intent();
                failIntent.putExtra("apkUri", uri);
                InstallErrorCode internalError = InstallErrorCode.UNKNOWN;
                // This reads the same extra as status, but with -999 as the default. A missing
                // status therefore gives -999 here rather than -1, and falls to the generic
                // message in the switch below.
                int installerStatusCode = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);
                String blockingPackage = intent.getStringExtra(PackageInstaller.EXTRA_OTHER_PACKAGE_NAME);
                String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                // When the extra is absent, the default is UNKNOWN's own legacy status. In that
                // case the lookup below can only match an entry sharing that value, and matching
                // UNKNOWN itself leads on to the status-code switch.
                int legacyStatus = intent.getIntExtra("android.content.pm.extra.LEGACY_STATUS", internalError.legacyStatus);
                String message;
                // A status code of -322 gets its own message and bypasses both the
                // InstallErrorCode lookup and the status switch.
                if (installerStatusCode == -322) {
                    message = getString(R.string.installer_error_lidl_rom);
                } else {
                    InstallErrorCode errorCode = internalError;
                    // The first entry in declaration order wins. It matches on an equal legacy
                    // status, or on a status message starting with the entry's prefix. Because &&
                    // binds tighter than ||, the null check guards only the prefix test.
                    for (InstallErrorCode possibleError: InstallErrorCode.values()) {
                        if (possibleError.legacyStatus == legacyStatus
                                || statusMessage != null && statusMessage.startsWith(possibleError.messagePrefix)) {
                            errorCode = possibleError;
                            break;
                        }
                    }
                    // The generic PackageInstaller status decides the text only when the lookup
                    // found nothing more specific than UNKNOWN.
                    if (errorCode != internalError) {
                        message = getString(errorCode.messageRes);
                    } else {
                        int errorRes;
                        switch (installerStatusCode) {
                            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                                String blockerName = getString(R.string.installer_error_blocked_device);
                                // The blocking app's label replaces the generic device wording
                                // only when both a blocking package name and its label are
                                // available.
                                if (blockingPackage != null) {
                                    String blocker = ApkUtils.getAppLabel(this, blockingPackage);
                                    if (blocker != null) {
                                        blockerName = blocker;
                                    }
                                }
                                message = getString(R.string.installer_error_blocked, blockerName);
                                break;
                            case PackageInstaller.STATUS_FAILURE_STORAGE:
                                errorRes = R.string.installer_error_storage;
                                message = getString(errorRes);
                                break;

                            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                                errorRes = R.string.installer_error_incompatible;
                                message = getString(errorRes);
                                break;

                            case PackageInstaller.STATUS_FAILURE_CONFLICT:
                                errorRes = R.string.installer_error_conflict;
                                message = getString(errorRes);
                                break;

                            case PackageInstaller.STATUS_FAILURE_INVALID:
                                errorRes = R.string.installer_error_bad_apks;
                                message = getString(errorRes);
                                break;

                            case PackageInstaller.STATUS_FAILURE_ABORTED:
                                errorRes = R.string.installer_error_aborted;
                                message = getString(errorRes);
                                break;

                            default:
                                errorRes = R.string.installer_error_generic;
                                message = getString(errorRes);
                                break;
                        }

                    }
                }

                // Every failure path, including -322, ends here with a non-null message and the
                // "installFail" action that InstallerActivity listens for.
                failIntent.putExtra("errorMessage", message);
                failIntent.putExtra("itemPosition", itemPosition);
                failIntent.setAction("installFail");
                sendBroadcast(failIntent);
                break;
        }
        // Stopping after each command means every status callback starts a fresh, short-lived
        // service.
        stopSelf();
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }
}
