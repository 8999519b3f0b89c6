package com.rendatra.apksinstaller;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's side of an install: RecordingSession (a shadow for tests that install) keeps the
 * files the app writes into its PackageInstaller session, and answer() reports the session's
 * outcome to the app as the system does, through the PendingIntent the app committed with.
 */
public final class InstallDevice {
    /** The files of the sessions opened since the last reset, by name, in the order written. */
    public static final Map<String, byte[]> files = new LinkedHashMap<>();
    public static boolean committed;
    /** Where each committed session reports its outcome, in the order committed. */
    public static final List<IntentSender> statusReceivers = new ArrayList<>();

    private InstallDevice() {
    }

    public static void reset() {
        files.clear();
        committed = false;
        statusReceivers.clear();
    }

    @Implements(PackageInstaller.Session.class)
    public static class RecordingSession extends ShadowPackageInstaller.ShadowSession {
        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) {
            return new ByteArrayOutputStream() {
                @Override
                public void close() {
                    files.put(name, toByteArray());
                }
            };
        }

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            committed = true;
            statusReceivers.add(statusReceiver);
        }
    }

    /**
     * Sends the last committed session's status (with any extras in result) to the app, through the
     * IntentSender it committed with, and runs the service as Android does.
     */
    public static void answer(Intent result) throws Exception {
        answer(statusReceivers.size() - 1, result);
    }

    /** The same for the session committed at that index. */
    public static void answer(int session, Intent result) throws Exception {
        statusReceivers.get(session).sendIntent(RuntimeEnvironment.getApplication(), 0, result, null, null);
        AppHost.runStartedServices();
    }

    public static Intent status(int status) {
        return new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status);
    }
}
