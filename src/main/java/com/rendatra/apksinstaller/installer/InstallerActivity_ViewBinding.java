/*
 * Connects InstallerActivity's view fields to the views of its inflated layout by id, and wires
 * the back icon to the activity's back handling. The constructor looks up every required view with
 * a checked type, so a missing id or wrong class fails at bind time, not later. unbind() reverses
 * this: it nulls each field and detaches the click listener, and is allowed only once per binding.
 */
package com.rendatra.apksinstaller.installer;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendatra.apksinstaller.R;

public class InstallerActivity_ViewBinding implements Unbinder {
  public InstallerActivity target;

  /**
   * Kept so unbind() can detach the click listener it installs.
   */
  public View backView;

  public InstallerActivity_ViewBinding(final InstallerActivity target, View source) {
    this.target = target;

    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.iv_app_icon, "field 'ivAppIcon'", ImageView.class);
    target.pbInstalling = Utils.findRequiredViewAsType(source, R.id.pb_installing, "field 'pbInstalling'", ProgressBar.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    target.clInstallSuccess = Utils.findRequiredViewAsType(source, R.id.cl_install_success, "field 'clInstallSuccess'", ConstraintLayout.class);
    target.clInstallFailed = Utils.findRequiredViewAsType(source, R.id.cl_install_failed, "field 'clInstallFailed'", ConstraintLayout.class);
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'tvErrorMessage'", TextView.class);
    target.btOk = Utils.findRequiredViewAsType(source, R.id.bt_ok, "field 'btOk'", Button.class);
    target.btLaunchApp = Utils.findRequiredViewAsType(source, R.id.bt_launch_app, "field 'btLaunchApp'", Button.class);
    target.btOkFailed = Utils.findRequiredViewAsType(source, R.id.bt_ok_failed, "field 'btOkFailed'", Button.class);
    target.flAdPlaceholder = Utils.findRequiredViewAsType(source, R.id.fl_ad_placeholder, "field 'flAdPlaceholder'", FrameLayout.class);
    View view;
    // The lookup names onClickBack, but the click handler calls onBackPressed(). A
    // DebouncingOnClickListener ignores rapid repeat taps.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    InstallerActivity target = this.target;
    // A second unbind() throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later call hits the check above.
    this.target = null;

    target.ivAppIcon = null;
    target.pbInstalling = null;
    target.tvMessage = null;
    target.tvAppName = null;
    target.tvAppVersion = null;
    target.clInstallSuccess = null;
    target.clInstallFailed = null;
    target.tvErrorMessage = null;
    target.btOk = null;
    target.btLaunchApp = null;
    target.btOkFailed = null;
    target.flAdPlaceholder = null;

    // Removing the listener drops the anonymous handler, which holds a reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
