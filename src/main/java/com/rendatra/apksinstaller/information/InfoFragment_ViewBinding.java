/*
 * Binds InfoFragment's rate button and ad placeholder and attaches click handlers for rating, more
 * apps, a feedback mail, the share dialog and the privacy policy. Most handlers run their action
 * directly; the share handler builds a dialog whose icons call back into InfoFragment's copy and
 * share methods, passing the dialog so each method can close it. Handlers read target.context,
 * target.util and target.activity when clicked, so clicks depend on the fragment being attached
 * and past onActivityCreated. unbind nulls the two fields and detaches all six listeners; a second
 * call throws IllegalStateException.
 */
package com.rendatra.apksinstaller.information;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendatra.apksinstaller.R;

import app.ads.ui.ApkUtils;

public class InfoFragment_ViewBinding implements Unbinder {
  public InfoFragment target;

  public View btRateView;

  public View rateView;

  public View moreAppsView;

  public View feedbackView;

  public View shareView;

  public View privacyPolicyView;

  public InfoFragment_ViewBinding(final InfoFragment target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.bt_rate, "field 'btRate' and method 'onClickRateButton'");
    target.btRate = Utils.castView(view, R.id.bt_rate, "field 'btRate'", Button.class);
    btRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // The click animation starts and rateApp runs at once, without waiting for the animation
        // to end; the cl_rate handler below calls rateApp with no animation.
        Animation animation = AnimationUtils.loadAnimation(target.context, R.anim.button_click);
        target.btRate.startAnimation(animation);
        ApkUtils.rateApp(target.context);
      }
    });
    target.flAdPlaceholder = Utils.findRequiredViewAsType(source, R.id.fl_ad_placeholder, "field 'flAdPlaceholder'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.cl_rate, "method 'rate'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        ApkUtils.rateApp(target.context);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_more_apps, "method 'openMoreApps'");
    moreAppsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // link_more_apps is opened by whichever app handles ACTION_VIEW for that URI.
        target.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target.getString(R.string.link_more_apps))));
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_feedback, "method 'onClickFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        ApkUtils util = target.util;
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; the recipient,
        // subject and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{util.context.getString(R.string.feedback_mail)});
        intent.putExtra(Intent.EXTRA_SUBJECT,
            util.context.getString(R.string.feedback_from) + " " + util.context.getString(R.string.app_name)
            + " (com.rendatra.apksinstaller)");
        // Body example: with SDK_INT 30 on a device whose MANUFACTURER and MODEL are M and X, it
        // reads "<android_version>: 30, <app_version>: 2.11, <device>: M X"; the labels come from
        // string resources and the app version is a fixed literal.
        intent.putExtra(Intent.EXTRA_TEXT,
            util.context.getString(R.string.android_version) + ": " + Build.VERSION.SDK_INT + ", "
            + util.context.getString(R.string.app_version) + ": 2.11, " + util.context.getString(R.string.device) + ": "
            + Build.MANUFACTURER + " " + Build.MODEL);
        try {
          // createChooser wraps the intent; if nothing can handle it, the
          // ActivityNotFoundException becomes a toast.
          util.context.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
          Toast.makeText(util.context, util.context.getString(R.string.error_no_email_app), Toast.LENGTH_SHORT).show();
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_share, "method 'openShareAppDialog'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        View dialogView = target.getLayoutInflater().inflate(R.layout.dialog_share_app, null);
        // A new dialog is built on every click, and only the listeners below hold a reference to
        // it.
        AlertDialog shareAppDialog = new AlertDialog.Builder(target.getActivity()).create();
        if (shareAppDialog.getWindow() != null) {
          // A transparent background lets the inflated layout draw its own background.
          shareAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        TextView tvAppLink = dialogView.findViewById(R.id.tv_app_link);
        ImageView ivShareFacebook = dialogView.findViewById(R.id.iv_share_facebook);
        ImageView ivShareSms = dialogView.findViewById(R.id.iv_share_sms);
        ImageView ivShareMessenger = dialogView.findViewById(R.id.iv_share_messenger);
        ImageView ivShareMore = dialogView.findViewById(R.id.iv_share_more);
        tvAppLink.setText(ApkUtils.getAppLink().toString());
        // Each lambda captures this dialog, so the share methods can dismiss the dialog that
        // invoked them.
        tvAppLink.setOnClickListener(v -> target.copyText(tvAppLink, v));
        ivShareFacebook.setOnClickListener(v -> target.shareViaFacebook(shareAppDialog, v));
        ivShareSms.setOnClickListener(v -> target.shareViaSms(shareAppDialog, v));
        ivShareMessenger.setOnClickListener(v -> target.shareViaMessenger(shareAppDialog, v));
        ivShareMore.setOnClickListener(v -> target.shareViaMore(shareAppDialog, v));
        // attach the custom content view to the dialog
        shareAppDialog.setView(dialogView);
        shareAppDialog.show();
        // size the dialog to 90% of the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        target.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The width is applied after show(), once the dialog window exists with its default
        // layout; copyFrom keeps the other attributes. Example: widthPixels 1080 gives 972.0, so
        // 972, and 1081 gives 972.9, truncated to 972.
        params.copyFrom(shareAppDialog.getWindow().getAttributes());
        params.width = (int) (widthPixels * 0.9F);
        shareAppDialog.getWindow().setAttributes(params);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "method 'onClickPrivacyPolicy'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // Opens link_privacy_policy in whichever app handles ACTION_VIEW for it.
        target.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse(target.getString(R.string.link_privacy_policy))));
      }
    });
  }

  @Override
  public void unbind() {
    InfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.btRate = null;
    target.flAdPlaceholder = null;

    // The listeners capture target, so they are cleared along with the view references.
    btRateView.setOnClickListener(null);
    btRateView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    moreAppsView.setOnClickListener(null);
    moreAppsView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
  }
}
