/*
 * Binds ManageAppsFragment's list, search field, filter and loading views, and makes the uninstall
 * bar place an interstitial ad in front of the multi-uninstall action. The click goes through the
 * fragment's interstitialAdHelper: a loaded interstitial is shown, otherwise the helper's listener
 * gets onAdClicked. unbind clears every bound field and the click listener.
 */
package com.rendatra.apksinstaller.appmanagement;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendatra.apksinstaller.R;

import app.ads.ui.NativeAdHelper;
import com.google.android.gms.ads.InterstitialAd;

public class ManageAppsFragment_ViewBinding implements Unbinder {
  public ManageAppsFragment target;

  public View clUninstallView;

  public ManageAppsFragment_ViewBinding(final ManageAppsFragment target, View source) {
    this.target = target;

    target.rvApp = Utils.findRequiredViewAsType(source, R.id.rv_app, "field 'rvApp'", RecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.ivClearText = Utils.findRequiredViewAsType(source, R.id.iv_clear_text, "field 'ivClearText'", ImageView.class);
    target.ivFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'ivFilter'", ImageView.class);
    target.rlLoadingView = Utils.findRequiredViewAsType(source, R.id.rl_loading_view, "field 'rlLoadingView'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cl_uninstall, "field 'clUninstall' and method 'uninstallMultiApps'");
    target.clUninstall = Utils.castView(view, R.id.cl_uninstall, "field 'clUninstall'", ConstraintLayout.class);
    clUninstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // Show the interstitial when it has loaded, otherwise hand over to the listener
        NativeAdHelper adHelper = target.interstitialAdHelper;
        NativeAdHelper.NativeAdListener listener = adHelper.listener;
        // Nothing happens when the helper has no listener, even if an interstitial is loaded.
        // Example: with a listener set and interstitialAd null, control goes straight to
        // onAdClicked; with a listener set and a loaded ad, the ad is shown and onAdClicked is not
        // called.
        if (listener != null) {
          InterstitialAd interstitialAd = adHelper.interstitialAd;
          if (interstitialAd != null) {
            boolean isLoaded = interstitialAd.isLoaded();
            if (isLoaded) {
              adHelper.interstitialAd.show();
              return;
            }
            listener = adHelper.listener;
          }
          listener.onAdClicked();
        }
      }
    });
    target.tvUninstall = Utils.findRequiredViewAsType(source, R.id.tv_uninstall, "field 'tvUninstall'", TextView.class);
  }

  @Override
  public void unbind() {
    ManageAppsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvApp = null;
    target.etSearch = null;
    target.ivClearText = null;
    target.ivFilter = null;
    target.rlLoadingView = null;
    target.clUninstall = null;
    target.tvUninstall = null;

    clUninstallView.setOnClickListener(null);
    clUninstallView = null;
  }
}
