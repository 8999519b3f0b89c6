/*
 * Checks the native ad frames under Robolectric. Frames on InstallerActivity, the installer tab
 * and the info tab are expected to end up GONE once the app has settled with no ad to show.
 * NativeAdHelper.displayNativeAd is expected to bind a stubbed ad into a frame for each of layouts
 * 0, 1 and 2 and make that frame visible. Each test starts with AppHost.start, and each screen
 * change is followed by AppHost.settle, so queued background work and the loopers run before any
 * visibility is read.
 */
package app.ads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.rendatra.apksinstaller.AppHost;
import com.rendatra.apksinstaller.MainActivity;
import com.rendatra.apksinstaller.R;
import com.rendatra.apksinstaller.installer.InstallerActivity;
import com.rendatra.apksinstaller.installer.InstallerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdHelperTest {
    @Before
    public void setUp() throws Exception {
        // AppHost.start creates the manifest's content providers, clears the static
        // UninstalledAppStore and routes AsyncTask work into a queue that only settle() runs.
        AppHost.start();
    }

    @Test
    public void everyScreenHidesItsAdFrameOnceNoAdFillsIt() {
        InstallerActivity installer = Robolectric.buildActivity(InstallerActivity.class).setup().get();
        // The GONE check holds only after settle has run the queued work and looper messages that
        // decide the frame.
        AppHost.settle();
        assertEquals(View.GONE, installer.flAdPlaceholder.getVisibility());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AppHost.settle();
        InstallerFragment tab = (InstallerFragment) main.currentFragment;
        assertEquals(View.GONE, tab.flAdPlaceHolder.getVisibility());
        assertEquals(View.GONE, tab.flAdPlaceHolderDeepScan.getVisibility());
        // Switching tabs creates the info fragment; settle lets it finish before its placeholder
        // is read.
        main.bottomNavigation.setSelectedItemId(R.id.nav_info);
        AppHost.settle();
        assertEquals(View.GONE, main.currentFragment.getView().findViewById(R.id.fl_ad_placeholder).getVisibility());
    }

    @Test
    public void anAdIsShownInEachOfTheThreeLayouts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NativeAdHelper helper = new NativeAdHelper(activity, activity, (InstallerFragment) activity.currentFragment);
        // The stub has fixed texts and a red ColorDrawable icon and is set directly on
        // helper.nativeAd, so displayNativeAd has an ad to bind without any load; destroy does
        // nothing.
        helper.nativeAd = new UnifiedNativeAd() {
            public String getHeadline() { return "Headline"; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return "Install"; }
            public String getAdvertiser() { return "Advertiser"; }
            public NativeAd.Image getIcon() {
                return new NativeAd.Image() {
                    public Drawable getDrawable() { return new ColorDrawable(Color.RED); }
                };
            }
            public void destroy() { }
        };
        // Layouts 0, 1 and 2 each get a fresh frame that starts GONE, so the VISIBLE check shows
        // that displayNativeAd itself revealed it.
        for (int layout = 0; layout < 3; layout++) {
            FrameLayout frame = new FrameLayout(activity);
            frame.setVisibility(View.GONE);
            helper.displayNativeAd(frame, layout);
            assertEquals(View.VISIBLE, frame.getVisibility());
            // The bound UnifiedNativeAdView is expected to be the frame's first child.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) frame.getChildAt(0);
            assertEquals("Headline", ((TextView) adView.getHeadlineView()).getText().toString());
            assertEquals("Body", ((TextView) adView.getBodyView()).getText().toString());
            assertEquals("Install", ((TextView) adView.getCallToActionView()).getText().toString());
            assertEquals(View.VISIBLE, adView.getIconView().getVisibility());
            // This is an identity check: the icon view registered on the ad view must be the
            // layout's own iv_icon_ad view.
            assertTrue(adView.getIconView() == adView.findViewById(R.id.iv_icon_ad));
            // Only layout 1 is checked for the advertiser text.
            if (layout == 1) {
                assertEquals("Advertiser", ((TextView) adView.getAdvertiserView()).getText().toString());
            }
        }
    }
}
