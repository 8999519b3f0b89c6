package com.rendatra.apksinstaller.appmanagement;

import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import c.b.b_2;
import c.b.c_2;

import com.rendatra.apksinstaller.R;

import d.c.m0.a.h;
import app.ads.ui.NativeAdHelper;
import d.e.b.c.a.j;
import d.e.b.c.e.a.zj2;

public class ManageAppsFragment_ViewBinding implements Unbinder {
  public View clUninstallView;

  public ManageAppsFragment_ViewBinding(final ManageAppsFragment target, View source) {
    target.rvApp = c_2.c(source, R.id.rv_app, "field 'rvApp'", RecyclerView.class);
    target.etSearch = c_2.c(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.ivClearText = c_2.c(source, R.id.iv_clear_text, "field 'ivClearText'", ImageView.class);
    target.ivFilter = c_2.c(source, R.id.iv_filter, "field 'ivFilter'", ImageView.class);
    target.rlLoadingView = c_2.c(source, R.id.rl_loading_view, "field 'rlLoadingView'", RelativeLayout.class);
    View view;
    view = c_2.b(source, R.id.cl_uninstall, "field 'clUninstall' and method 'uninstallMultiApps'");
    target.clUninstall = c_2.a(view, R.id.cl_uninstall, "field 'clUninstall'", ConstraintLayout.class);
    clUninstallView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View view) {
        // Show the interstitial when it has loaded, otherwise hand over to the listener
        NativeAdHelper adHelper = target.adHelper;
        NativeAdHelper.NativeAdListener listener = adHelper.listener;
        if (listener != null) {
          j interstitialAd = adHelper.interstitialAd;
          if (interstitialAd != null) {
            zj2 delegate = interstitialAd.a;
            // isLoaded stays false when delegate.e is null or the call throws RemoteException;
            // that error is only logged.
            boolean isLoaded = false;
            try {
              if (false) {
                throw (RemoteException) null;
              }
              if (delegate.e != null) {
                isLoaded = delegate.e.s0();
              }
            } catch (RemoteException e) {
              h.A3("#008 Must be called on the main UI thread.", e);
            }
            // A loaded interstitial takes over the click and the listener is skipped. In every
            // other case onAdClicked runs.
            if (isLoaded) {
              adHelper.interstitialAd.e();
              return;
            }
            listener = adHelper.listener;
          }
          listener.onAdClicked();
        }
      }
    });
    target.tvUninstall = c_2.c(source, R.id.tv_uninstall, "field 'tvUninstall'", TextView.class);
  }
}
