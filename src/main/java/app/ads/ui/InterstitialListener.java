package app.ads.ui;

import android.util.Log;

import d.e.b.c.a.b_2;

/**
 * Forwards close and open to the helper's listener, which must not be null; load success and
 * failure are only logged.
 */
public class InterstitialListener extends b_2{
    public final NativeAdHelper helper;

    public InterstitialListener(NativeAdHelper helper){
        this.helper = helper;
    }

    @Override
    public void b() {
        // interstitialAd may be null; the listener is told the ad closed either way.
        if(helper.interstitialAd != null){
            helper.interstitialAd.a(helper.adRequest);
        }
        helper.listener.onAdClosed();
        Log.d("setUpInterstitialAd", "ad closed");
    }

    @Override
    public void c(int errorCode) {
        Log.d("setUpInterstitialAd", "ad load fail");
    }

    @Override
    public void f() {
        Log.d("setUpInterstitialAd", "onAdLoaded");
    }

    @Override
    public void g() {
        helper.listener.onAdOpened();
        Log.d("setUpInterstitialAd", "ad opened");
    }
}
