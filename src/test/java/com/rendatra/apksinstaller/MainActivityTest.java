/*
 * Tests MainActivity under Robolectric: which tab it opens on, the MIUI warning sheet and its
 * one-time display, tab switching with the back key, and hiding the keyboard on an outside tap.
 * Each test runs AppHost.start first, and launch() settles after every activity setup, so
 * fragments and posted work are in place before anything is asserted. Dialogs are read through
 * ShadowDialog's latest dialog, so each assertion sees only the sheet shown most recently.
 */
package com.rendatra.apksinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rendatra.apksinstaller.appmanagement.ManageAppsFragment;
import com.rendatra.apksinstaller.information.InfoFragment;
import com.rendatra.apksinstaller.installer.InstallerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * setupActivity drives the activity through create, start and resume; settle then runs queued
     * background work and the loopers until they are empty.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AppHost.settle();
        return activity;
    }

    @Test
    public void opensOnTheInstallerTabWithoutTheMiuiSheetOnOtherDevices() {
        MainActivity activity = launch();
        assertTrue(activity.currentFragment instanceof InstallerFragment);
        assertEquals(R.id.nav_installer, activity.bottomNavigation.getSelectedItemId());
        // No dialog of any kind is shown when the MIUI system property is absent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void miuiWarningIsShownOnceAndOpensTheDeveloperSettings() {
        // Setting ro.miui.ui.version.name is what makes the app see a MIUI device.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V125");
        MainActivity activity = launch();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // One click on the sheet's button is expected both to dismiss it and to start the
        // developer settings screen.
        sheet.findViewById(R.id.bt_open_developer_setting).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // Resetting ShadowDialog clears the earlier sheet, so the null check sees only dialogs
        // from the second launch; its absence shows the warning is not repeated.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabsSwitchAndBackReturnsToTheInstallerTabThenCloses() {
        MainActivity activity = launch();
        activity.bottomNavigation.setSelectedItemId(R.id.nav_export);
        AppHost.settle();
        assertTrue(activity.currentFragment instanceof ManageAppsFragment);
        activity.bottomNavigation.setSelectedItemId(R.id.nav_info);
        AppHost.settle();
        assertTrue(activity.currentFragment instanceof InfoFragment);

        // Back from a tab other than the installer is expected to return to the installer tab
        // instead of closing the activity.
        activity.onBackPressed();
        AppHost.settle();
        assertTrue(activity.currentFragment instanceof InstallerFragment);
        assertFalse(activity.isFinishing());
        // From the installer tab, back finishes the activity; isFinishing is read without a
        // settle.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOutsideTheFocusedSearchFieldHidesTheKeyboard() {
        MainActivity activity = launch();
        activity.bottomNavigation.setSelectedItemId(R.id.nav_export);
        AppHost.settle();
        EditText search = ((ManageAppsFragment) activity.currentFragment).etSearch;
        // The field must hold focus, because the outside-tap rule applies to the focused search
        // field.
        search.requestFocus();
        // Robolectric's activity reports only the focus a test sets.
        shadowOf(activity).setCurrentFocus(search);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the final check proves the tap hid it.
        keyboard.showSoftInput(search, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN goes through the activity's own dispatchTouchEvent at (5000, 5000), a
        // point outside the search field.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
