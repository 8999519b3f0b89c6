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

import androidx.appcompat.app.AlertController;

import b.b.k.g;

import butterknife.Unbinder;

import c.b.b_2;
import c.b.c_2;

import com.rendatra.apksinstaller.R;

import app.ads.ui.ApkUtils;

public class InfoFragment_ViewBinding implements Unbinder {
  public View btRateView;

  public View rateView;

  public View moreAppsView;

  public View feedbackView;

  public View shareView;

  public View privacyPolicyView;

  public InfoFragment_ViewBinding(final InfoFragment target, View source) {
    View view;
    view = c_2.b(source, R.id.bt_rate, "field 'btRate' and method 'onClickRateButton'");
    target.btRate = c_2.a(view, R.id.bt_rate, "field 'btRate'", Button.class);
    btRateView = view;
    // This button plays the click animation before rating; the cl_rate row below rates without it.
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View view) {
        Animation animation = AnimationUtils.loadAnimation(target.context, R.anim.button_click);
        target.btRate.startAnimation(animation);
        ApkUtils.rateApp(target.context);
      }
    });
    target.flAdPlaceholder = c_2.c(source, R.id.fl_ad_placeholder, "field 'flAdPlaceholder'", FrameLayout.class);
    view = c_2.b(source, R.id.cl_rate, "method 'rate'");
    rateView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View view) {
        ApkUtils.rateApp(target.context);
      }
    });
    view = c_2.b(source, R.id.cl_more_apps, "method 'openMoreApps'");
    moreAppsView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View view) {
        target.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target.getString(R.string.link_more_apps))));
      }
    });
    view = c_2.b(source, R.id.cl_feedback, "method 'onClickFeedback'");
    feedbackView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View view) {
        ApkUtils util = target.util;
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{util.context.getString(R.string.feedback_mail)});
        intent.putExtra(Intent.EXTRA_SUBJECT,
            util.context.getString(R.string.feedback_from) + " " + util.context.getString(R.string.app_name)
            + " (com.rendatra.apksinstaller)");
        // The body reads like ": 33, : 2.11, : " after each label, then manufacturer and model;
        // the version number is fixed text.
        intent.putExtra(Intent.EXTRA_TEXT,
            util.context.getString(R.string.android_version) + ": " + Build.VERSION.SDK_INT + ", "
            + util.context.getString(R.string.app_version) + ": 2.11, " + util.context.getString(R.string.device) + ": "
            + Build.MANUFACTURER + " " + Build.MODEL);
        try {
          util.context.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
          Toast.makeText(util.context, util.context.getString(R.string.error_no_email_app), Toast.LENGTH_SHORT).show();
        }
      }
    });
    view = c_2.b(source, R.id.cl_share, "method 'openShareAppDialog'");
    shareView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View view) {
        View dialogView = target.getLayoutInflater().inflate(R.layout.dialog_share_app, null);
        g shareAppDialog = new g.a_2(target.o()).a();
        if (shareAppDialog.getWindow() != null) {
          // A color of 0 is fully transparent, so only the inflated layout's own background shows.
          shareAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        TextView tvAppLink = dialogView.findViewById(R.id.tv_app_link);
        ImageView ivShareFacebook = dialogView.findViewById(R.id.iv_share_facebook);
        ImageView ivShareSms = dialogView.findViewById(R.id.iv_share_sms);
        ImageView ivShareMessenger = dialogView.findViewById(R.id.iv_share_messenger);
        ImageView ivShareMore = dialogView.findViewById(R.id.iv_share_more);
        tvAppLink.setText(ApkUtils.getAppLink().toString());
        // Every lambda captures this dialog, so each share handler can dismiss it.
        tvAppLink.setOnClickListener(v -> target.copyText(tvAppLink, v));
        ivShareFacebook.setOnClickListener(v -> target.shareViaFacebook(shareAppDialog, v));
        ivShareSms.setOnClickListener(v -> target.shareViaSms(shareAppDialog, v));
        ivShareMessenger.setOnClickListener(v -> target.shareViaMessenger(shareAppDialog, v));
        ivShareMore.setOnClickListener(v -> target.shareViaMore(shareAppDialog, v));
        // attach the custom content view to the dialog
        AlertController alertController = shareAppDialog.d;
        alertController.h = dialogView;
        alertController.i = 0;
        alertController.n = false;
        shareAppDialog.show();
        // size the dialog to 90% of the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        target.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current attributes first, so only the width changes. For example, 1080 px
        // wide gives (int)(1080 * 0.9) = 972 px.
        params.copyFrom(shareAppDialog.getWindow().getAttributes());
        params.width = (int) (widthPixels * 0.9F);
        shareAppDialog.getWindow().setAttributes(params);
      }
    });
    view = c_2.b(source, R.id.tv_privacy_policy, "method 'onClickPrivacyPolicy'");
    privacyPolicyView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View view) {
        target.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse(target.getString(R.string.link_privacy_policy))));
      }
    });
  }
}
