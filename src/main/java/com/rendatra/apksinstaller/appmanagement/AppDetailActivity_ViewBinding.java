/*
 * Wires the views of AppDetailActivity's layout into the activity's fields and attaches click
 * handlers for backup, uninstall and restore. Each required lookup throws when its id is missing
 * or has the wrong type, so the layout must contain every listed id. The three clickable views are
 * kept in fields so that unbind can detach their listeners. unbind also clears every bound field
 * on the activity, and a second unbind throws.
 */
package com.rendatra.apksinstaller.appmanagement;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendatra.apksinstaller.R;

public class AppDetailActivity_ViewBinding implements Unbinder {
  public AppDetailActivity activity;

  public View backupView;

  public View uninstallView;

  public View restoreView;

  public AppDetailActivity_ViewBinding(final AppDetailActivity target, View source) {
    this.activity = target;

    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.iv_app_icon, "field 'ivAppIcon'", ImageView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    target.tvPackageName = Utils.findRequiredViewAsType(source, R.id.tv_package_name, "field 'tvPackageName'", TextView.class);
    View view;
    // Clickable views are looked up untyped first, so the same View can be kept for listener
    // removal, and then cast into the typed field; the description string names both the field and
    // the handler for the error message.
    view = Utils.findRequiredView(source, R.id.cl_backup, "field 'btBackup' and method 'backUp'");
    target.btBackup = Utils.castView(view, R.id.cl_backup, "field 'btBackup'", ConstraintLayout.class);
    backupView = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly, so a double tap does not
    // start two backups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // BackupTask is an inner class of the activity, so it is created through the target
        // instance; a new task is built on every click.
        target.new BackupTask().execute();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_uninstall, "field 'btUninstall' and method 'uninstall'");
    target.btUninstall = Utils.castView(view, R.id.bt_uninstall, "field 'btUninstall'", Button.class);
    uninstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // ACTION_DELETE with a package: URI asks the system to uninstall that package, and
        // EXTRA_RETURN_RESULT makes the uninstaller report the outcome to the activity's
        // onActivityResult under request code 102. target.appInfo must already be set when the
        // button is tapped.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.fromParts("package", target.appInfo.packageName, null));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        target.startActivityForResult(intent, 102);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_restore_from_last_backup, "field 'btRestoreFromLastBackup' and method 'restoreFromLastBackup'");
    target.btRestoreFromLastBackup = Utils.castView(view, R.id.bt_restore_from_last_backup, "field 'btRestoreFromLastBackup'", Button.class);
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // As with backup, each click builds and runs its own RestorePrepareTask.
        target.new RestorePrepareTask().execute();
      }
    });
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
    target.rvBackup = Utils.findRequiredViewAsType(source, R.id.rv_backup, "field 'rvBackup'", RecyclerView.class);
    target.tvBackupVersion = Utils.findRequiredViewAsType(source, R.id.tv_back_up_version, "field 'tvBackupVersion'", TextView.class);
    target.clRestoreLoading = Utils.findRequiredViewAsType(source, R.id.cl_restore_loading, "field 'clRestoreLoading'", ConstraintLayout.class);
    target.tvLoadingStatus = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tvLoadingStatus'", TextView.class);
    target.pbBackingUp = Utils.findRequiredViewAsType(source, R.id.pb_backing_up, "field 'pbBackingUp'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AppDetailActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the activity first makes any later unbind fail at the check above instead of
    // clearing the fields a second time.
    this.activity = null;

    target.ivAppIcon = null;
    target.tvAppName = null;
    target.tvAppVersion = null;
    target.tvPackageName = null;
    target.btBackup = null;
    target.btUninstall = null;
    target.btRestoreFromLastBackup = null;
    target.ivBack = null;
    target.ivMore = null;
    target.rvBackup = null;
    target.tvBackupVersion = null;
    target.clRestoreLoading = null;
    target.tvLoadingStatus = null;
    target.pbBackingUp = null;

    // The listeners capture target, so they are cleared along with the view references.
    backupView.setOnClickListener(null);
    backupView = null;
    uninstallView.setOnClickListener(null);
    uninstallView = null;
    restoreView.setOnClickListener(null);
    restoreView = null;
  }
}
