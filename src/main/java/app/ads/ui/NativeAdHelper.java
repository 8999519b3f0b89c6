/*
 * Loads AdMob native and interstitial ads and binds native ads into one of three inflated layouts
 * inside a caller's FrameLayout. The constructor initializes the Mobile Ads SDK, registers a test
 * device and converts the media height and margin to pixels. loadNativeAd or
 * loadNativeAdWithListener then request an ad, keep it in nativeAd and call displayNativeAd. That
 * method picks a layout by type, fills its asset views and swaps the result into the frame.
 * setUpInterstitialAd creates the shared interstitial that InterstitialListener reloads after each
 * close.
 */
package app.ads.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendatra.apksinstaller.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public class NativeAdHelper {
    /**
     * Interstitial close and open events arrive through onAdClosed and onAdOpened, and native load
     * failures arrive through onAdFailed.
     */
    public interface NativeAdListener{
        void onAdClicked();
        void onAdClosed();

        void onAdFailed();

        void onAdOpened();
    }

    public Context context;
    /**
     * activity supplies the LayoutInflater for every ad view, while context serves Glide,
     * resources and the network checks.
     */
    public Activity activity;

    public InterstitialAd interstitialAd;
    public AdRequest adRequest;

    /**
     * Holds the ad currently shown. The load callbacks destroy the old ad before replacing it, and
     * the field is cleared when no network is found.
     */
    public UnifiedNativeAd nativeAd;

    public NativeAdListener listener;

    /**
     * Both are pixel sizes. adWidth is 200 dp and serves as the fixed media height in MediaSizer
     * and FullMediaSizer; adMargin is 12 dp and is used there as the top and bottom margin.
     */
    public int adWidth, adMargin;

    public NativeAdHelper(Context context, Activity activity, NativeAdListener listener){
        // Mobile Ads SDK initialization
        MobileAds.initialize(context);
        this.context = context;
        this.activity = activity;
        this.listener = listener;

        // One test device id is read from resources and copied into a fresh list. That list goes
        // into the request configuration.
        ArrayList<String> testDevices = new ArrayList<>();
        testDevices.add(context.getString(R.string.test_device_id));
        ArrayList<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.clear();
        testDeviceIds.addAll(testDevices);

        // Apply the request configuration with the test devices
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

        // Both values are converted once here and reused for every ad view this helper builds.
        adWidth = ApkUtils.dpToPx(context, 200);
        adMargin = ApkUtils.dpToPx(context, 12);
    }

    /**
     * Binds headline, body, call-to-action and icon for the list layout.
     */
    public final void populateNativeAdView(UnifiedNativeAdView adView, UnifiedNativeAd nativeAd){
        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.tv_title_ad));
        adView.setBodyView(adView.findViewById(R.id.tv_body_ad));
        adView.setCallToActionView(adView.findViewById(R.id.tv_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.iv_icon_ad));

        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Each optional asset sets visibility in both branches, so its view shows only when the ad
        // has that asset.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            // Glide loads the icon drawable through the application context, so the request is not
            // tied to the activity's lifecycle, and rounds its corners by 3 dp.
            Glide.with(context.getApplicationContext())
                    .load(nativeAd.getIcon().getDrawable())
                    .apply(new RequestOptions().transform(new RoundedCorners(ApkUtils.dpToPx(context, 3))))
                    .into((ImageView) adView.getIconView());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad for adUnit and shows it in ads_Frame_Layout with the given layout
     * type. Without network, or with an empty unit id, the frame is hidden instead; without
     * network, the held ad reference is also dropped.
     */
    public void loadNativeAd(String adUnit, final int type, FrameLayout ads_Frame_Layout){
        if(ApkUtils.isNetworkAvailable(context)){
            if(!adUnit.isEmpty()) {
                UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener = nativeAd -> {
                    // The previous ad is destroyed before the new one replaces it. The new ad
                    // is then shown at once with the requested layout type.
                    if (this.nativeAd != null){
                        this.nativeAd.destroy();
                    }
                    this.nativeAd = nativeAd;

                    displayNativeAd(ads_Frame_Layout, type);
                };
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load hides the frame and leaves nativeAd as it was.
                        ads_Frame_Layout.setVisibility(View.GONE);
                        Log.d("adsss", "ads load fail");
                    }

                    @Override
                    public void onAdLoaded() {}
                };
                // The SDK delivers the result through the two listeners; on success, the loaded
                // listener runs the display.
                AdLoader adLoader = new AdLoader.Builder(context, adUnit).forUnifiedNativeAd(loadedListener).withAdListener(adListener).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }else{
                ads_Frame_Layout.setVisibility(View.GONE);
            }
        }else{
            Log.d("adsss", "no internet");
            ads_Frame_Layout.setVisibility(View.GONE);
            // With the field cleared, a later displayNativeAd call hides the frame.
            nativeAd = null;
        }
    }

    /**
     * Follows the same flow as loadNativeAd, but every failure path calls l.onAdFailed and leaves
     * the frame's visibility untouched. Success still shows the ad through displayNativeAd and
     * does not call l.
     */
    public void loadNativeAdWithListener(String adUnit, final int type, FrameLayout ads_Frame_Layout, NativeAdListener l){
        if(ApkUtils.isNetworkAvailable(context)){
            if(!adUnit.isEmpty()) {
                UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener = nativeAd -> {
                    if (this.nativeAd != null){
                        this.nativeAd.destroy();
                    }
                    this.nativeAd = nativeAd;

                    displayNativeAd(ads_Frame_Layout, type);
                };
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        l.onAdFailed();
                        Log.d("adsss", "ads load fail");
                    }

                    @Override
                    public void onAdLoaded() {}
                };
                AdLoader adLoader = new AdLoader.Builder(context, adUnit).forUnifiedNativeAd(loadedListener).withAdListener(adListener).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }else{
                l.onAdFailed();
            }
        }else{
            Log.d("adsss", "no internet");
            l.onAdFailed();
            nativeAd = null;
        }
    }


    /**
     * Creates the interstitial shown by the uninstall bar and starts loading it. InterstitialListener
     * loads the next one each time it closes.
     */
    public void setUpInterstitialAd(String adUnit){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnit);
        interstitialAd.setAdListener(new InterstitialListener(this));
        // The request is kept in adRequest so InterstitialListener can reuse it for reloads.
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the held nativeAd in the frame, with i selecting the layout. 0 gives the standard
     * layout with MediaSizer. 1 gives the full layout, with a button and an advertiser line, using
     * FullMediaSizer. Any other value gives the list layout, bound by populateNativeAdView. With
     * no ad, the frame is hidden.
     */
    public final void displayNativeAd(FrameLayout ads_Frame_Layout, int i){
        if (nativeAd != null){
            ads_Frame_Layout.setVisibility(View.VISIBLE);

            UnifiedNativeAdView adView;

            if (i == 0) {
                // Inflating with a null parent leaves the view unattached until the addView call
                // at the end.
                adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);

                // Asset views are registered on the ad view first; the getters below read them
                // back to fill in text and images.
                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.tv_title_ad));
                adView.setBodyView(adView.findViewById(R.id.tv_body_ad));
                adView.setCallToActionView(adView.findViewById(R.id.tv_ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.iv_icon_ad));


                // The sizer is attached before setNativeAd, so it is in place when media content
                // is added to the media view.
                adView.getMediaView().setOnHierarchyChangeListener(new MediaSizer(this, adView));

                ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());

                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.GONE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.GONE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    Glide.with(context.getApplicationContext())
                            .load(nativeAd.getIcon().getDrawable())
                            .apply(new RequestOptions().transform(new RoundedCorners(ApkUtils.dpToPx(context, 3))))
                            .into((ImageView) adView.getIconView());

                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                // Assign native ad object to the native view.
                adView.setNativeAd(nativeAd);
            }
            else if (i == 1){
                adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_full, null);

                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.tv_title_ad));
                adView.setBodyView(adView.findViewById(R.id.tv_body_ad));
                // This layout uses a Button for the call to action, hence the different view id
                // and the Button cast below.
                adView.setCallToActionView(adView.findViewById(R.id.bt_ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.iv_icon_ad));
                // Only the full layout has an advertiser line.
                adView.setAdvertiserView(adView.findViewById(R.id.tv_advertiser));

                adView.getMediaView().setOnHierarchyChangeListener(new FullMediaSizer(this, adView));

                ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());

                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.GONE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.GONE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                    Log.d("adsss", "no icon");
                } else {
                    Glide.with(context.getApplicationContext())
                            .load(nativeAd.getIcon().getDrawable())
                            .apply(new RequestOptions().transform(new RoundedCorners(ApkUtils.dpToPx(context, 3))))
                            .into((ImageView) adView.getIconView());

                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    ((TextView)adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                }


                // Assign native ad object to the native view.
                adView.setNativeAd(nativeAd);
            }
            else{
                adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_list, null);
                // Any type other than 0 or 1, for example 2, ends here.
                populateNativeAdView(adView, nativeAd);
            }

            // Old content is removed first, so the frame holds only this ad view.
            ads_Frame_Layout.removeAllViews();
            ads_Frame_Layout.addView(adView);
        }
        else {
            ads_Frame_Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an already loaded ad in the list layout without touching the nativeAd field. A null ad
     * calls l.onAdFailed and hides the frame.
     */
    public void displayNativeAdList(UnifiedNativeAd nativeAd, FrameLayout ads_Frame_Layout, NativeAdListener l){
        if(nativeAd != null){

            ads_Frame_Layout.setVisibility(View.VISIBLE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_list, null);
            populateNativeAdView(adView, nativeAd);

            ads_Frame_Layout.removeAllViews();
            ads_Frame_Layout.addView(adView);
        }else{
            l.onAdFailed();
            ads_Frame_Layout.setVisibility(View.GONE);

        }
    }

}
