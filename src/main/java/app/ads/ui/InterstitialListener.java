/*
 * Relays interstitial open and close events to the helper's NativeAdListener. On close it also
 * loads a new interstitial with the helper's stored request, so one is ready for the next showing.
 */
package app.ads.ui;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class InterstitialListener extends AdListener {
    public final NativeAdHelper helper;

    public InterstitialListener(NativeAdHelper helper){
        this.helper = helper;
    }

    @Override
    public void onAdClosed() {
        // interstitialAd and adRequest are both set by NativeAdHelper.setUpInterstitialAd.
        if(helper.interstitialAd != null){
            helper.interstitialAd.loadAd(helper.adRequest);
        }
        helper.listener.onAdClosed();
        Log.d("setUpInterstitialAd", "ad closed");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.d("setUpInterstitialAd", "ad load fail");
    }

    @Override
    public void onAdLoaded() {
        Log.d("setUpInterstitialAd", "onAdLoaded");
    }

    @Override
    public void onAdOpened() {
        helper.listener.onAdOpened();
        Log.d("setUpInterstitialAd", "ad opened");
    }
}
