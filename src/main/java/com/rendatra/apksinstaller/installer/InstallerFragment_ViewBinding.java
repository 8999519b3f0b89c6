/*
 * ButterKnife binding for InstallerFragment: it resolves each view by id from the inflated layout
 * into the fragment's fields and routes clicks on the menu icon and the scan button to the
 * fragment's handlers. unbind reverses this and can be called only once.
 */
package com.rendatra.apksinstaller.installer;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendatra.apksinstaller.R;

public class InstallerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private InstallerFragment target;

  /**
   * Kept so unbind can remove the click listener from the menu icon.
   */
  public View viewIvMore;

  public View viewBtScanAllApk;

  @UiThread
  public InstallerFragment_ViewBinding(final InstallerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
    // quoted description names the field in that error.
    target.rvApk = Utils.findRequiredViewAsType(source, R.id.rv_apk, "field 'rvApk'", RecyclerView.class);
    target.rlLoadingView = Utils.findRequiredViewAsType(source, R.id.rl_loading_view, "field 'rlLoadingView'", RelativeLayout.class);
    // Looked up as a plain View first because it serves both the ivMore field and the click
    // binding, and the cast is then done separately.
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'openInstallerMenu'");
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    viewIvMore = view;
    // DebouncingOnClickListener drops a second click that arrives right after the first, so the menu
    // is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openInstallerMenu();
      }
    });
    target.flAdPlaceHolder = Utils.findRequiredViewAsType(source, R.id.fl_ad_placeholder, "field 'flAdPlaceHolder'", FrameLayout.class);
    // The description names both the field and the method, since a missing view would break both.
    view = Utils.findRequiredView(source, R.id.bt_scan_all_apk, "field 'btScanAllApk' and method 'scanAllApk'");
    target.btScanAllApk = Utils.castView(view, R.id.bt_scan_all_apk, "field 'btScanAllApk'", Button.class);
    viewBtScanAllApk = view;
    // Routes the button to scanAllApk, which switches the fragment into deep-scan mode.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanAllApk();
      }
    });
    target.svApkNotFound = Utils.findRequiredViewAsType(source, R.id.sv_apk_not_found, "field 'svApkNotFound'", ScrollView.class);
    target.svApkNotFoundDeepScan = Utils.findRequiredViewAsType(source, R.id.sv_apk_not_found_deep_scan, "field 'svApkNotFoundDeepScan'", ScrollView.class);
    target.flAdPlaceHolderDeepScan = Utils.findRequiredViewAsType(source, R.id.fl_ad_placeholder_deep_scan, "field 'flAdPlaceHolderDeepScan'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstallerFragment target = this.target;
    // Clearing target first means a repeated unbind fails with this message and does not run the
    // cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after they are unbound.
    target.rvApk = null;
    target.rlLoadingView = null;
    target.ivMore = null;
    target.flAdPlaceHolder = null;
    target.btScanAllApk = null;
    target.svApkNotFound = null;
    target.svApkNotFoundDeepScan = null;
    target.flAdPlaceHolderDeepScan = null;

    // Removing the listeners drops the anonymous classes that still reference the fragment.
    viewIvMore.setOnClickListener(null);
    viewIvMore = null;
    viewBtScanAllApk.setOnClickListener(null);
    viewBtScanAllApk = null;
  }
}
