/*
 * Shows the system's package-install confirmation screen for a background caller and reports the
 * outcome as a broadcast. start() puts the confirmation intent and an item position into extras
 * and opens this screen in a new task. onCreate reads them back and launches the confirmation for
 * a result. onActivityResult turns that result into a "startInstalling" or "installFail" broadcast
 * and finishes. If the screen is finishing before any result came back, onDestroy opens a fresh
 * instance with the same intent, so the confirmation is offered again.
 */
package com.rendatra.apksinstaller.installer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rendatra.apksinstaller.R;

public class ConfirmationIntentWrapperActivity extends AppCompatActivity {

    public Intent confirmationIntent;
    public int itemPosition;
    public boolean resultReceived = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because callers such as InstallService start this screen
     * from a non-activity context.
     */
    public static void start(Context context, Intent confirmationIntent, int itemPosition) {
        Intent intent = new Intent(context, ConfirmationIntentWrapperActivity.class);
        intent.putExtra("confirmation_intent", confirmationIntent);
        intent.putExtra("itemPosition", itemPosition);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmationIntent = getIntent().getParcelableExtra("confirmation_intent");
        // -1 stands for a missing position and is passed unchanged into the outgoing broadcast.
        itemPosition = getIntent().getIntExtra("itemPosition", -1);
        // Request code 322 must match the check in onActivityResult. A recreated screen (after a
        // rotation, say) already shows the confirmation.
        if (savedInstanceState == null)
            this.startActivityForResult(confirmationIntent, 322);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not inspected. The outcome depends only on the install-permission check
        // below, so even a dismissed confirmation can yield "startInstalling" if the permission is
        // granted.
        if (requestCode == 322) {
            resultReceived = true;
            // Installation continues only if this app may request package installs.
            boolean startingInstall;
            {
                // Below Android O there is no such per-app permission, so the install always
                // continues there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startingInstall = getPackageManager().canRequestPackageInstalls();
                } else {
                    startingInstall = true;
                }
            }
            // The broadcast has no explicit target. InstallerActivity registers a receiver for
            // both of these actions, and the item position lets it match the broadcast to its
            // entry.
            Intent broadcast = new Intent();
            broadcast.putExtra("itemPosition", itemPosition);
            if (startingInstall) {
                broadcast.setAction("startInstalling");
            } else {
                broadcast.setAction("installFail");
                broadcast.putExtra("errorMessage",
                        getString(R.string.installer_error_aborted));
            }
            sendBroadcast(broadcast);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers leaving without a result, for example when the screen is finished before the
        // confirmation returned. It reopens the wrapper with the saved intent and position.
        // resultReceived, set in onActivityResult before finish(), stops this loop once a result
        // exists.
        if (isFinishing() && !resultReceived) {
            start(this, confirmationIntent, itemPosition);
        }
    }
}
