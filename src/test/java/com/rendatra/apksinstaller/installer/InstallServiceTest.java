/*
 * Starts InstallService with the result intents a PackageInstaller session delivers and checks
 * what it answers with: a broadcast, or an activity when the user must confirm. report runs the
 * service once with item position 4 and returns the last broadcast. failure and status build on
 * report, so each failure case is one status intent plus extras. The confirmation test then drives
 * ConfirmationIntentWrapperActivity with the intent the service started, once with installs
 * allowed and once refused.
 */
package com.rendatra.apksinstaller.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.rendatra.apksinstaller.AppHost;
import com.rendatra.apksinstaller.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the service with a session result and returns the broadcast it sent. */
    private Intent report(Intent result) {
        // Broadcasts are cleared first so that the last one in the list comes from this run and
        // not from an earlier call in the same test.
        shadowOf(app).clearBroadcastIntents();
        // itemPosition is the only extra added to every result, and both the success and failure
        // checks expect the service to copy it into its broadcast.
        Robolectric.buildService(InstallService.class, result.putExtra("itemPosition", 4)).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is returned, so any earlier ones from the same start go
        // unchecked.
        return sent.get(sent.size() - 1);
    }

    private String failure(Intent result) {
        Intent broadcast = report(result);
        assertEquals("installFail", broadcast.getAction());
        assertEquals(4, broadcast.getIntExtra("itemPosition", -1));
        return broadcast.getStringExtra("errorMessage");
    }

    private static Intent status(int status) {
        // Builds a session result holding only EXTRA_STATUS; callers add the extras each case
        // needs.
        return new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status);
    }

    @Test
    public void aSuccessIsBroadcastWithThePackageAndPosition() {
        Intent broadcast = report(status(PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.one"));
        assertEquals("installSuccessful", broadcast.getAction());
        assertEquals("com.example.one", broadcast.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME));
        assertEquals(4, broadcast.getIntExtra("itemPosition", -1));
    }

    @Test
    public void aFailureIsNamedByTheErrorTableOrElseByItsStatus() {
        // The table, by legacy status and by the status message's start.
        assertEquals("The app needs a newer Android version.", failure(status(PackageInstaller.STATUS_FAILURE_INCOMPATIBLE)
                .putExtra("android.content.pm.extra.LEGACY_STATUS", -12)));
        // Only the start of the status message has to match a table entry; the detail after it is
        // ignored.
        assertEquals("The APK is not signed.", failure(status(PackageInstaller.STATUS_FAILURE_INVALID)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_PARSE_FAILED_NO_CERTIFICATES: no signatures")));
        // No table entry: the status decides.
        assertEquals("Not enough storage space to install the app.", failure(status(PackageInstaller.STATUS_FAILURE_STORAGE)));
        // A plain STATUS_FAILURE with no extras falls back to the generic message.
        assertEquals("The install failed.", failure(status(PackageInstaller.STATUS_FAILURE)));
        // For a blocked install, the blocking package is named by its label when it is installed
        // and as the device otherwise; com.example.unknown is never installed, while Guard is
        // installed just below.
        assertEquals("The install was blocked by the device.", failure(status(PackageInstaller.STATUS_FAILURE_BLOCKED)
                .putExtra(PackageInstaller.EXTRA_OTHER_PACKAGE_NAME, "com.example.unknown")));
        TestData.install("com.example.guard", "Guard", "1", 1, null, false);
        assertEquals("The install was blocked by Guard.", failure(status(PackageInstaller.STATUS_FAILURE_BLOCKED)
                .putExtra(PackageInstaller.EXTRA_OTHER_PACKAGE_NAME, "com.example.guard")));
        // The raw status -322 has no table entry, yet it still gets a message of its own rather
        // than the generic one.
        assertEquals("This ROM does not let this app install other apps.", failure(status(-322)));
    }

    @Test
    public void aPendingUserActionGoesThroughTheConfirmationScreen() {
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending user action carries the system's confirmation intent in EXTRA_INTENT; the
        // service does not start that intent itself but starts the wrapper activity with it.
        Robolectric.buildService(InstallService.class, status(PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm).putExtra("itemPosition", 2)).create().startCommand(0, 1);
        Intent wrapper = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmationIntentWrapperActivity.class.getName(), wrapper.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service, not from an
        // activity.
        assertTrue((wrapper.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Allowed to install: the install starts.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ActivityController<ConfirmationIntentWrapperActivity> controller =
                Robolectric.buildActivity(ConfirmationIntentWrapperActivity.class, wrapper).setup();
        // The wrapper starts the confirmation for a result, so its outcome comes back to the
        // wrapper.
        Intent shown = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(confirm.getAction(), shown.getAction());
        shadowOf(app).clearBroadcastIntents();
        shadowOf(controller.get()).receiveResult(shown, Activity.RESULT_OK, null);
        // Installs are allowed and the result is RESULT_OK, so the wrapper broadcasts
        // startInstalling with the position from the service's intent (2) and then finishes.
        assertEquals("startInstalling", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(2, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("itemPosition", -1));
        assertTrue(controller.get().isFinishing());

        // Not allowed: the install is reported aborted.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        controller = Robolectric.buildActivity(ConfirmationIntentWrapperActivity.class, wrapper).setup();
        shadowOf(app).clearBroadcastIntents();
        // A cancelled confirmation while installs are not allowed becomes an installFail broadcast
        // carrying the cancelled message.
        shadowOf(controller.get()).receiveResult(shown, Activity.RESULT_CANCELED, null);
        Intent failed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("installFail", failed.getAction());
        assertEquals("The install was cancelled.", failed.getStringExtra("errorMessage"));
    }
}
