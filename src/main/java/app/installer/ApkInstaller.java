/*
 * Streams one or more apk files into a PackageInstaller session and commits it. installFromUri
 * picks an InstallSource by file extension and hands it to installEntries. installEntries and
 * installUriSource run the same session steps; they differ only in whether the item is named by
 * list position or by apk uri in the broadcasts and the service intent. Each run broadcasts
 * prepareToInstall to this app, writes every entry into the session and commits with a
 * PendingIntent for InstallService. On any exception it abandons the session and broadcasts
 * installFail. The session is closed in every case.
 */
package app.installer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.installer.InstallService;

import app.ads.ui.ApkUtils;
import app.installer.source.ApkEntry;
import app.installer.source.ApkListSource;
import app.installer.source.ApksSource;
import app.installer.source.ContentUriSource;
import app.installer.source.InstallSource;
import app.installer.source.SingleApkEntry;
import app.installer.source.XapkSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ApkInstaller {

    public Context context;


    public ApkInstaller(Context c) {
        this.context = c;
    }


    /**
     * pos is the caller's list position and is only forwarded in the broadcasts; InstallReceiver
     * acts on position-keyed broadcasts only when pos is -1.
     */
    public void installFromUri(Uri uri, int pos) {
        final String path = uri.getPath();
        final File file = new File(path);
        InstallSource src;
        String ext = ApkUtils.getExtension(file.getName().toLowerCase());
        // Extension checks ignore case, as the Installer tab's filter does. Anything other than
        // apks, xapk or apk shows the error toast and installs nothing.
        if ("apks".equals(ext)) {
            src = new ApksSource(this.context, new ContentUriSource(this.context, uri));
        } else if ("xapk".equals(ext)) {
            src = new XapkSource(this.context, new ContentUriSource(this.context, uri));
        } else if ("apk".equals(ext)) {
            ArrayList<ApkEntry> entries = new ArrayList<>();
            // A content uri (a document picker's, say) has no file behind its path: it is read
            // through the content resolver.
            entries.add("file".equals(uri.getScheme()) ? new SingleApkEntry(file) : new ContentUriSource(this.context, uri));
            src = new ApkListSource(entries);
        } else {
            Toast.makeText(this.context, R.string.installer_error_mixed_extensions, Toast.LENGTH_SHORT).show();
            return;
        }
        installEntries(src, pos);
    }


    /**
     * Runs the session flow for a source that is already built, tagging every broadcast and the
     * result intent with itemPosition.
     */
    public final void installEntries(InstallSource src, int pos) {
        PackageManager packageManager = context.getPackageManager();
        PackageInstaller packageInstaller = packageManager.getPackageInstaller();
        PackageInstaller.Session session = null;
        try {
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);
            // setInstallReason and INSTALL_REASON_USER exist only from API 26, hence the version
            // guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.setInstallReason(PackageManager.INSTALL_REASON_USER);
            }

            // This goes out before the session is created, so listeners can show progress while
            // the entries are copied; setPackage limits delivery to this app.
            Intent sendBroadC = new Intent();
            sendBroadC.putExtra("itemPosition", pos);
            sendBroadC.setAction("prepareToInstall");
            sendBroadC.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(sendBroadC);

            int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);

            // The counter gives each entry its own name in the session, for example 0.apk, 1.apk
            // and 2.apk for a three-part source; repeating a name would write into the same entry
            // again.
            for (int i = 0; src.hasNext(); i++) {
                try (InputStream apkStream = src.openNextStream();) {
                    try (OutputStream sessionStream =
                                 session.openWrite(String.format("%d.apk", i), 0, src.getCurrentSize());) {
                        ApkUtils.copyStream(apkStream, sessionStream);

                        // fsync makes sure the written bytes are stored before the stream closes
                        // and the session is committed.
                        session.fsync(sessionStream);
                    }
                }
            }

            Intent intent = new Intent(this.context, InstallService.class);
            intent.putExtra("itemPosition", pos);
            // The session id as request code keeps one PendingIntent per session, so a later
            // install does not cancel the callback of one still waiting for its result.
            PendingIntent pendingIntent =
                    PendingIntent.getService(this.context, sessionId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // commit returns at once. The install result is delivered later to InstallService
            // through this intent, which carries the same itemPosition.
            session.commit(pendingIntent.getIntentSender());
        } catch (Exception e) {
            // The exception can come from any step, including before the session is opened, when
            // session is still null. Abandoning discards whatever was already written.
            if (session != null) session.abandon();
            e.toString();
            Intent failedIntent = new Intent();
            failedIntent.putExtra("itemPosition", pos);
            failedIntent.setPackage(this.context.getPackageName());
            // This is null for an exception that has no message; the receiver passes it to the
            // activity unchanged.
            failedIntent.putExtra("errorMessage", e.getMessage());
            failedIntent.setAction("installFail");
            this.context.sendBroadcast(failedIntent);
        } finally {
            if (session != null)
                session.close();
        }
    }

    /**
     * Same steps as installEntries, but tagged with apkUri. Because that extra is present,
     * InstallReceiver handles these broadcasts in its uri branch.
     */
    public final void installUriSource(InstallSource src, Uri uri) {
        PackageManager packageManager = this.context.getPackageManager();
        PackageInstaller packageInstaller = packageManager.getPackageInstaller();
        PackageInstaller.Session session = null;
        try {
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.setInstallReason(PackageManager.INSTALL_REASON_USER);
            }

            Intent sendBroadC = new Intent();
            sendBroadC.putExtra("apkUri", uri);
            sendBroadC.setPackage(this.context.getPackageName());
            sendBroadC.setAction("prepareToInstall");
            this.context.sendBroadcast(sendBroadC);

            int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);

            for (int i = 0; src.hasNext(); i++) {
                try (InputStream apkStream = src.openNextStream();) {
                    try (OutputStream sessionStream =
                                 session.openWrite(String.format("%d.apk", i), 0, src.getCurrentSize());) {
                        ApkUtils.copyStream(apkStream, sessionStream);

                        session.fsync(sessionStream);
                    }
                }
            }

            Intent intent = new Intent(this.context, InstallService.class);
            intent.putExtra("apkUri", uri);
            uri.toString();
            // As in installEntries, using the session id as the request code keeps one
            // PendingIntent per session.
            PendingIntent pendingIntent =
                    PendingIntent.getService(this.context, sessionId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            session.commit(pendingIntent.getIntentSender());
        } catch (Exception e) {
            if (session != null) session.abandon();
            e.toString();
            Intent failedIntent = new Intent();
            failedIntent.putExtra("apkUri", uri);
            failedIntent.setPackage(this.context.getPackageName());
            failedIntent.putExtra("errorMessage", e.getMessage());
            failedIntent.setAction("installFail");
            this.context.sendBroadcast(failedIntent);
        } finally {
            if (session != null)
                session.close();
        }
    }
}
