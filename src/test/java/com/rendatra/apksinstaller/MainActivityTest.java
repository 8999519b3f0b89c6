package com.rendatra.apksinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.rendatra.apksinstaller.installer.InstallerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensOnTheInstallerTab() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof InstallerFragment);
        assertEquals(R.id.nav_installer, activity.bottomNavigation.getSelectedItemId());
    }
}
