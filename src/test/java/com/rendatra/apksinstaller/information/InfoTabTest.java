/*
 * Opens MainActivity on the information tab and checks where each row and the share dialog send
 * the user, reading started intents, toasts, dialogs and the clipboard through Robolectric
 * shadows. setUp keeps the tab's root view in tab. The tap helper clicks a view by id and returns
 * the activity that the click started. openShareDialog builds on tap and returns the latest
 * dialog, so share tests tap inside that dialog's decor view rather than in the tab.
 */
package com.rendatra.apksinstaller.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.rendatra.apksinstaller.AppHost;
import com.rendatra.apksinstaller.MainActivity;
import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTabTest {
    private static final String APP_LINK = "https://play.google.com/store/apps/details?id=com.rendatra.apksinstaller";
    private MainActivity activity;
    private View tab;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.bottomNavigation.setSelectedItemId(R.id.nav_info);
        AppHost.settle();
        tab = activity.currentFragment.getView();
    }

    /** Taps a view, and returns the activity the tap started. */
    private Intent tap(View view, int id) {
        view.findViewById(id).performClick();
        AppHost.settle();
        // Robolectric returns null here when the click started nothing, which the no-app and
        // offline cases assert.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Dialog openShareDialog() {
        // The intent returned for the share row is not used; what the row produces is the dialog.
        tap(tab, R.id.cl_share);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateMoreAppsAndPrivacyPolicyOpenTheirLinks() {
        // The rate button and the rate row open the same store link.
        assertEquals(APP_LINK, tap(tab, R.id.bt_rate).getDataString());
        assertEquals(APP_LINK, tap(tab, R.id.cl_rate).getDataString());
        assertEquals("https://example.com/more-apps", tap(tab, R.id.cl_more_apps).getDataString());
        Intent privacy = tap(tab, R.id.tv_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://example.com/privacy-policy", privacy.getDataString());
    }

    @Test
    public void feedbackWritesAMailWithTheDeviceOrSaysNoMailAppExists() {
        // The mail goes through a chooser, so the mailto intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = tap(tab, R.id.cl_feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback from ApksInstaller (com.rendatra.apksinstaller)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the start of the body is fixed; the device part depends on the simulated device.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Android version: 35, App version: 2.11, Device: "));

        // With checkActivities on, Robolectric refuses to start an intent that no activity
        // resolves, as on a device with no mail app; the tab answers with a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(tab, R.id.cl_feedback);
        assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareDialogShowsAndCopiesTheLink() {
        Dialog dialog = openShareDialog();
        assertTrue(dialog.isShowing());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The width is 90% of the screen width, truncated to an int: a 1000-pixel screen gives
        // 900.
        assertEquals((int) (screenWidth * 0.9f), dialog.getWindow().getAttributes().width);
        TextView link = dialog.findViewById(R.id.tv_app_link);
        assertEquals(APP_LINK, link.getText().toString());

        link.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(APP_LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The link is copied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachShareItemSendsTheLinkToItsApp() {
        // A default SMS package is set so the SMS item has a package to target.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        Dialog dialog = openShareDialog();
        Intent sms = tap(dialog.getWindow().getDecorView(), R.id.iv_share_sms);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("com.example.sms", sms.getPackage());
        assertEquals("Install .apk, .apks and .xapk files with ApksInstaller: " + APP_LINK, sms.getStringExtra(Intent.EXTRA_TEXT));
        // Sending also closes the dialog, so each later item needs openShareDialog again.
        assertFalse(dialog.isShowing());

        dialog = openShareDialog();
        // While com.facebook.orca is not installed, nothing starts and a toast explains why; once
        // the package is installed, the same item targets it.
        assertEquals(null, tap(dialog.getWindow().getDecorView(), R.id.iv_share_messenger));
        assertEquals("Messenger is not installed.", ShadowToast.getTextOfLatestToast());
        TestData.install("com.facebook.orca", "Messenger", "1", 1, null, false);
        dialog = openShareDialog();
        assertEquals("com.facebook.orca", tap(dialog.getWindow().getDecorView(), R.id.iv_share_messenger).getPackage());

        dialog = openShareDialog();
        Intent any = tap(dialog.getWindow().getDecorView(), R.id.iv_share_more);
        assertEquals(Intent.ACTION_SEND, any.getAction());
        // The last item names no package, which leaves the choice of app to the system.
        assertEquals(null, any.getPackage());
    }

    @Test
    public void facebookSharesOnTheWebWithoutItsAppAndNeedsTheNetwork() {
        Dialog dialog = openShareDialog();
        // With no app installed for that package, sharing opens the SDK's FacebookActivity
        // instead.
        Intent web = tap(dialog.getWindow().getDecorView(), R.id.iv_share_facebook);
        assertEquals("com.facebook.FacebookActivity", web.getComponent().getClassName());
        assertFalse(dialog.isShowing());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline: nothing starts, a toast appears and the dialog
        // stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dialog = openShareDialog();
        assertEquals(null, tap(dialog.getWindow().getDecorView(), R.id.iv_share_facebook));
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
