package app.ads.ui;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendatra.apksinstaller.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import d.b.a.m.w.c.y;
import d.e.b.c.a.m;
import d.e.b.c.a.r.j;
import d.e.b.c.c.b_2;
import d.e.b.c.e.a.ak2;
import d.e.b.c.e.a.bk2;
import d.e.b.c.e.a.eh2;
import d.e.b.c.e.a.lh2;
import d.e.b.c.e.a.m4;
import d.e.b.c.e.a.ma;
import d.e.b.c.e.a.ph2;
import d.e.b.c.e.a.qg2;
import d.e.b.c.e.a.ra;
import d.e.b.c.e.a.sk2;
import d.e.b.c.e.a.ti2;
import d.e.b.c.e.a.v;
import d.e.b.c.e.a.x4;
import d.e.b.c.e.a.xh2;
import d.e.b.c.e.a.yj2;

import java.util.ArrayList;

/**
 * Loads native ads into a FrameLayout. Layout type 0 uses ad_unified, 1 uses ad_unified_full, and
 * any other value uses ad_unified_list.
 */
public class NativeAdHelper {
    public interface NativeAdListener{
        void onAdClicked();
        void onAdClosed();

        void onAdFailed();

        void onAdOpened();
    }

    public Context context;
    public Activity activity;

    public d.e.b.c.a.j interstitialAd;
    public d.e.b.c.a.d_2 adRequest;

    public j nativeAd;

    /**
     * Listener given to the constructor. InterstitialListener reports open and close through it;
     * the per-load listeners are passed separately.
     */
    public NativeAdListener listener;

    public int adWidth, adMargin;

    /**
     * activity supplies the layout inflater for ad views. context is used for network checks,
     * resources and image loading.
     */
    public NativeAdHelper(Context context, Activity activity, NativeAdListener listener){
        // Mobile Ads SDK initialization
        yj2 adsSettings = yj2.c();
        synchronized (adsSettings.a) {
            // This block runs only once per process. The flag is checked and set under the
            // settings lock, so concurrent constructors do not initialize twice.
            if (!adsSettings.c) {
                // A null context is rejected only on the first construction; once initialized,
                // this check is skipped.
                if (context == null) {
                    throw new IllegalArgumentException("Context cannot be null.");
                }
                try {
                    if (ma.b == null) {
                        ma.b = new ma();
                    }
                    ma.b.b(context, null);
                    adsSettings.b(context);
                    // The flag is set before the remote calls below, so a RemoteException caught
                    // at the end does not make a later constructor retry.
                    adsSettings.c = true;
                    adsSettings.b.z4(new ra());
                    com.rendatra.apksinstaller.R();
                    ti2 adsManager = adsSettings.b;
                    ak2 initCallback = new ak2(adsSettings, context);
                    adsManager.j7(null, new b_2<>(initCallback));
                    // The stored configuration is pushed only when field a or b differs from -1;
                    // with both at -1 nothing is sent here.
                    if (adsSettings.e.a != -1 || adsSettings.e.b != -1) {
                        m currentConfiguration = adsSettings.e;
                        try {
                            adsSettings.b.w3(new sk2(currentConfiguration));
                        } catch (RemoteException e) {
                            d.c.m0.a.h.p3("Unable to set request configuration parcel.", e);
                        }
                    }
                    v.a(context);
                    d.e.b.c.e.a.i<Boolean> initFlag = v.r2;
                    if (!ph2.j.f.a(initFlag).booleanValue() && !adsSettings.a().endsWith("0")) {
                        d.c.m0.a.h.L3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        adsSettings.f = new bk2(adsSettings);
                    }
                } catch (RemoteException e) {
                    d.c.m0.a.h.t3("MobileAdsSettingManager initialization failed", e);
                }
            }
        }
        this.context = context;
        this.activity = activity;
        this.listener = listener;

        // One test device id is read from resources and copied into a fresh list. That list goes
        // into the request configuration, with -1 for both leading values.
        ArrayList<String> testDevices = new ArrayList<>();
        testDevices.add(context.getString(R.string.test_device_id));
        ArrayList<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.clear();
        testDeviceIds.addAll(testDevices);
        m requestConfiguration = new m(-1, -1, null, testDeviceIds, null);

        // Apply the request configuration with the test devices
        yj2 configSettings = yj2.c();
        synchronized (configSettings.a) {
            m previousConfiguration = configSettings.e;
            configSettings.e = requestConfiguration;
            // The new configuration always replaces the old one locally. It is sent on only once b
            // exists and a or b has changed. Since both are -1 here, a different test device list
            // alone sends nothing.
            if (configSettings.b != null && (previousConfiguration.a != requestConfiguration.a || previousConfiguration.b != requestConfiguration.b)) {
                try {
                    configSettings.b.w3(new sk2(requestConfiguration));
                } catch (RemoteException e) {
                    d.c.m0.a.h.p3("Unable to set request configuration parcel.", e);
                }
            }
        }

        // Pixel sizes used by MediaSizer and FullMediaSizer: 200dp is the fixed media height for
        // portrait or non-image content, and 12dp is its top and bottom margin.
        adWidth = ApkUtils.dpToPx(context, 200);
        adMargin = ApkUtils.dpToPx(context, 12);
    }

    /**
     * Binds headline, body, call-to-action and icon for the list layout. nativeAd must be an m4,
     * since the icon is read through that cast.
     */
    public final void populateNativeAdView(UnifiedNativeAdView adView, j nativeAd){
        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.tv_title_ad));
        adView.setBodyView(adView.findViewById(R.id.tv_body_ad));
        adView.setCallToActionView(adView.findViewById(R.id.tv_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.iv_icon_ad));

        ((TextView)adView.getHeadlineView()).setText(nativeAd.e());

        // Visibility is set in both branches, so the result does not depend on the view's previous
        // state.
        if (nativeAd.c() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView)adView.getBodyView()).setText(nativeAd.c());
        }

        if (nativeAd.d() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView)adView.getCallToActionView()).setText(nativeAd.d());
        }

        if (((m4)nativeAd).c == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            d.b.a.b_2.d(context.getApplicationContext())
                    .f(((m4)nativeAd).c.b)
                    .a(new d.b.a.q.f().n(new y(ApkUtils.dpToPx(context, 3)), true))
                    .t((ImageView) adView.getIconView());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * adUnit must not be null. With no network the frame is hidden and the stored ad cleared. An
     * empty ad unit only hides the frame and keeps the stored ad.
     */
    public void loadNativeAd(String adUnit, final int type, FrameLayout ads_Frame_Layout){
        d.e.b.c.a.c_2 adLoader = null;

        if(ApkUtils.isNetworkAvailable(context)){
            if(!adUnit.isEmpty()) {
                Context loaderContext = this.context;
                d.c.m0.a.h.o(loaderContext, "context cannot be null");
                eh2 clientFactory = ph2.j.b;
                ra adapterCreator = new ra();
                xh2 loaderBuilder = (xh2) new lh2(clientFactory, loaderContext, adUnit, adapterCreator).b(loaderContext, false);
                j.a_2 loadedListener = nativeAd -> {
                    // The previous ad goes through a() before the new one replaces it. The new ad
                    // is then shown at once with the requested layout type.
                    if (this.nativeAd != null){
                        this.nativeAd.a();
                    }
                    this.nativeAd = nativeAd;

                    displayNativeAd(ads_Frame_Layout, type);
                };
                try {
                    loaderBuilder.T6(new x4(loadedListener));
                } catch (RemoteException e) {
                    d.c.m0.a.h.t3("Failed to add google native ad listener", e);
                }
                d.e.b.c.a.b_2 adListener = new d.e.b.c.a.b_2() {
                    @Override
                    public void c(int errorCode) {
                        // On load failure the frame is hidden, but the previously stored ad stays
                        // in nativeAd.
                        ads_Frame_Layout.setVisibility(View.GONE);
                        Log.d("adsss", "ads load fail");
                    }

                    @Override
                    public void f() {}
                };
                try {
                    loaderBuilder.I2(new qg2(adListener));
                } catch (RemoteException e) {
                    d.c.m0.a.h.t3("Failed to set AdListener.", e);
                }
                try {
                    adLoader = new d.e.b.c.a.c_2(loaderContext, loaderBuilder.a4());
                } catch (RemoteException e) {
                    d.c.m0.a.h.p3("Failed to build AdLoader.", e);
                }
                adLoader.a(new d.e.b.c.a.d_2.a_2().a());
            }else{
                ads_Frame_Layout.setVisibility(View.GONE);
            }
        }else{
            Log.d("adsss", "no internet");
            ads_Frame_Layout.setVisibility(View.GONE);
            nativeAd = null;
        }
    }

    /**
     * Same loading as loadNativeAd, except every failure path calls l.onAdFailed and leaves the
     * frame's visibility untouched. Success does not call l.
     */
    public void loadNativeAdWithListener(String adUnit, final int type, FrameLayout ads_Frame_Layout, NativeAdListener l){
        d.e.b.c.a.c_2 adLoader = null;

        if(ApkUtils.isNetworkAvailable(context)){
            if(!adUnit.isEmpty()) {
                Context loaderContext = this.context;
                d.c.m0.a.h.o(loaderContext, "context cannot be null");
                eh2 clientFactory = ph2.j.b;
                ra adapterCreator = new ra();
                xh2 loaderBuilder = (xh2) new lh2(clientFactory, loaderContext, adUnit, adapterCreator).b(loaderContext, false);
                j.a_2 loadedListener = nativeAd -> {
                    if (this.nativeAd != null){
                        this.nativeAd.a();
                    }
                    this.nativeAd = nativeAd;

                    displayNativeAd(ads_Frame_Layout, type);
                };
                try {
                    loaderBuilder.T6(new x4(loadedListener));
                } catch (RemoteException e) {
                    d.c.m0.a.h.t3("Failed to add google native ad listener", e);
                }
                d.e.b.c.a.b_2 adListener = new d.e.b.c.a.b_2() {
                    @Override
                    public void c(int errorCode) {
                        l.onAdFailed();
                        Log.d("adsss", "ads load fail");
                    }

                    @Override
                    public void f() {}
                };
                try {
                    loaderBuilder.I2(new qg2(adListener));
                } catch (RemoteException e) {
                    d.c.m0.a.h.t3("Failed to set AdListener.", e);
                }
                try {
                    adLoader = new d.e.b.c.a.c_2(loaderContext, loaderBuilder.a4());
                } catch (RemoteException e) {
                    d.c.m0.a.h.p3("Failed to build AdLoader.", e);
                }
                adLoader.a(new d.e.b.c.a.d_2.a_2().a());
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
     * Shows the stored ad, or hides the frame when it is null. Inflating with a null root drops
     * the layout's root parameters, so the frame applies its own defaults on addView.
     */
    public final void displayNativeAd(FrameLayout ads_Frame_Layout, int i){
        if (nativeAd != null){
            ads_Frame_Layout.setVisibility(View.VISIBLE);

            UnifiedNativeAdView adView;

            if (i == 0) {
                adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);

                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.tv_title_ad));
                adView.setBodyView(adView.findViewById(R.id.tv_body_ad));
                adView.setCallToActionView(adView.findViewById(R.id.tv_ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.iv_icon_ad));


                // Attached before setNativeAd so the sizer is already listening when the media
                // content is added.
                adView.getMediaView().setOnHierarchyChangeListener(new MediaSizer(this, adView));

                ((TextView)adView.getHeadlineView()).setText(nativeAd.e());

                if (nativeAd.c() == null) {
                    adView.getBodyView().setVisibility(View.GONE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView)adView.getBodyView()).setText(nativeAd.c());
                }

                if (nativeAd.d() == null) {
                    adView.getCallToActionView().setVisibility(View.GONE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((TextView)adView.getCallToActionView()).setText(nativeAd.d());
                }

                if (((m4)nativeAd).c == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    d.b.a.b_2.d(context.getApplicationContext())
                            .f(((m4)nativeAd).c.b)
                            .a(new d.b.a.q.f().n(new y(ApkUtils.dpToPx(context, 3)), true))
                            .t((ImageView) adView.getIconView());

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
                // Only the full layout has a Button call to action and an advertiser view.
                adView.setCallToActionView(adView.findViewById(R.id.bt_ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.iv_icon_ad));
                adView.setAdvertiserView(adView.findViewById(R.id.tv_advertiser));

                adView.getMediaView().setOnHierarchyChangeListener(new FullMediaSizer(this, adView));

                ((TextView)adView.getHeadlineView()).setText(nativeAd.e());

                if (nativeAd.c() == null) {
                    adView.getBodyView().setVisibility(View.GONE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView)adView.getBodyView()).setText(nativeAd.c());
                }

                if (nativeAd.d() == null) {
                    adView.getCallToActionView().setVisibility(View.GONE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button)adView.getCallToActionView()).setText(nativeAd.d());
                }

                if (((m4)nativeAd).c == null) {
                    adView.getIconView().setVisibility(View.GONE);
                    Log.d("adsss", "no icon");
                } else {
                    d.b.a.b_2.d(context.getApplicationContext())
                            .f(((m4)nativeAd).c.b)
                            .a(new d.b.a.q.f().n(new y(ApkUtils.dpToPx(context, 3)), true))
                            .t((ImageView) adView.getIconView());

                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.b() == null) {
                    adView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    ((TextView)adView.getAdvertiserView()).setText(nativeAd.b());
                }


                // Assign native ad object to the native view.
                adView.setNativeAd(nativeAd);
            }
            else{
                adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_list, null);
                populateNativeAdView(adView, nativeAd);
            }

            // Clearing first keeps at most one ad view in the frame across reloads.
            ads_Frame_Layout.removeAllViews();
            ads_Frame_Layout.addView(adView);
        }
        else {
            ads_Frame_Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an ad supplied by the caller instead of the stored one, always with the list layout. A
     * null ad reports failure through l and hides the frame.
     */
    public void displayNativeAdList(j nativeAd, FrameLayout ads_Frame_Layout, NativeAdListener l){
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
