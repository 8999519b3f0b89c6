package com.rendatra.apksinstaller.information;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import b.b.k.g;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rendatra.apksinstaller.MainActivity;
import com.rendatra.apksinstaller.R;

import d.c.m0.b.e_2;
import d.c.m0.b.f;
import d.c.m0.c.a_2;
import app.ads.ui.ApkUtils;
import app.ads.ui.NativeAdHelper;

import java.util.Objects;

public class InfoFragment extends Fragment implements NativeAdHelper.NativeAdListener {
	public Context context;
	public MainActivity activity;
	@BindView
	public Button btRate;
	@BindView
	public FrameLayout flAdPlaceholder;
	public ApkUtils util;
	public NativeAdHelper adHelper;
	public InfoFragment(){}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		this.context = context;
		// Throws ClassCastException if the host context is not MainActivity.
		activity = (MainActivity) context;
	}

	@Override
	public void H(Bundle savedInstanceState){
		super.H(savedInstanceState);
	}

	@Override
	public void E(Bundle savedInstanceState){
		super.E = true;
		// util must exist before any copy or share handler runs, because they read util.context.
		util = new ApkUtils(context);
		adHelper = new NativeAdHelper(context, activity, this);
		// The ad goes into flAdPlaceholder as bound at this point, with 0 as the second argument.
		adHelper.loadNativeAd(getString(R.string.native_fluid), 0, flAdPlaceholder);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	public void copyText(TextView textView, View v){
		String text = textView.getText().toString();
		ClipboardManager clipboard = (ClipboardManager) util.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip holds exactly the text shown in textView.
		clipboard.setPrimaryClip(ClipData.newPlainText("copyText", text));
		Toast.makeText(util.context, R.string.copied_text_message, Toast.LENGTH_SHORT).show();
	}

	public void shareViaFacebook(g shareAppDialog, View v){
		// Without network, only a toast is shown and the share dialog stays open.
		boolean hasInternet = ApkUtils.isNetworkAvailable(Objects.requireNonNull(o()));
		boolean isFbInstalled = false;
		if(hasInternet){
			try {
				// getApplicationInfo throws NameNotFoundException when the package is absent,
				// which leaves isFbInstalled false.
				util.context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
				isFbInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				// Facebook app is not installed
			}
			// Installed: AUTOMATIC mode, with the app_name string in the hashtag. Not installed:
			// WEB mode, with fixed hashtag text.
			if(isFbInstalled){
				a_2 shareDialog = new a_2(activity);
				f.b_2 contentBuilder = new f.b_2();
				contentBuilder.a = ApkUtils.getAppLink();
				e_2.b_2 hashtagBuilder = new e_2.b_2();
				hashtagBuilder.a = getString(R.string.share_app_content) + " "
						+ ApkUtils.getAppLink()
						+ "\n\n#" + context.getString(R.string.app_name);
				contentBuilder.f = hashtagBuilder.a();
				f shareLinkContent = new f(contentBuilder, null);
				// When a_2.e(f.class) is false, nothing is shown, but the dialog below still
				// closes.
				if (a_2.e(f.class)) {
					shareDialog.h(shareLinkContent, a_2.d_2.AUTOMATIC);
				}
			}else{
				a_2 shareDialog = new a_2(activity);
				f.b_2 contentBuilder = new f.b_2();
				contentBuilder.a = ApkUtils.getAppLink();
				e_2.b_2 hashtagBuilder = new e_2.b_2();
				hashtagBuilder.a = getString(R.string.share_app_content) + " "
						+ ApkUtils.getAppLink()
						+ "\n\n#ApksInstaller";
				contentBuilder.f = hashtagBuilder.a();
				f shareLinkContent = new f(contentBuilder, null);
				if (a_2.e(f.class)) {
					shareDialog.h(shareLinkContent, a_2.d_2.WEB);
				}
			}
			shareAppDialog.dismiss();
		}else{
			Toast.makeText(o(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
		}
	}

	public void shareViaSms(g shareAppDialog, View v) {
		// Null when there is no default SMS app. The intent is then left open to any ACTION_SEND
		// handler.
		String smsPackageName = Telephony.Sms.getDefaultSmsPackage(o());
		String text = getString(R.string.share_app_content) + " " + ApkUtils.getAppLink();
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		if (smsPackageName != null) {
			sendIntent.setPackage(smsPackageName);
		}
		startActivity(sendIntent);
		shareAppDialog.dismiss();
	}

	public void shareViaMessenger(g shareAppDialog, View v){
		if(ApkUtils.isNetworkAvailable(Objects.requireNonNull(o()))){
			boolean isMessengerInstalled = false;
			try {
				util.context.getPackageManager().getApplicationInfo("com.facebook.orca", 0);
				isMessengerInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				// Messenger is not installed
			}
			if(isMessengerInstalled){
				String text = getString(R.string.share_app_content) + " " + ApkUtils.getAppLink();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.facebook.orca");
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(intent);
			}else{
				Toast.makeText(o(),getString(R.string.messenger_is_not_installed), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(o(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
		}
		// Dismissed in every branch here, including no network and the app missing.
		shareAppDialog.dismiss();
	}

	public void shareViaMore(g shareAppDialog, View v) {
		String text = getString(R.string.share_app_content) + " " + ApkUtils.getAppLink();
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivity(sendIntent);
		shareAppDialog.dismiss();
	}

	/**
	 * Ad events need no action on this screen.
	 */
	@Override
	public void onAdClosed(){

	}

	@Override
	public void onAdOpened(){

	}

	@Override
	public void onAdClicked(){

	}

	@Override
	public void onAdFailed(){

	}
}
