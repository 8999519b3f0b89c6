/*
 * Backs the information tab: it loads a native ad into a placeholder and provides the actions that
 * the share dialog built in InfoFragment_ViewBinding calls, namely copying the app link and
 * sharing it by Facebook, SMS, Messenger or any text-sharing app. The context, the hosting
 * MainActivity and an ApkUtils helper are captured during attach and activity creation, and those
 * actions use them, so the actions only work after onActivityCreated. Each share method closes the
 * dialog it is given once it has handed the text on; the Facebook path leaves the dialog open when
 * offline.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rendatra.apksinstaller.MainActivity;
import com.rendatra.apksinstaller.R;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import app.ads.ui.ApkUtils;
import app.ads.ui.NativeAdHelper;

import java.util.Objects;

public class InfoFragment extends Fragment implements NativeAdHelper.NativeAdListener {
	/**
	 * Same object as activity; onAttach sets both.
	 */
	public Context context;
	public MainActivity activity;
	@BindView(R.id.bt_rate)
	public Button btRate;
	@BindView(R.id.fl_ad_placeholder)
	public FrameLayout flAdPlaceholder;
	public ApkUtils util;
	public NativeAdHelper adHelper;
	public InfoFragment(){}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		this.context = context;
		// The cast throws ClassCastException unless the fragment is hosted by MainActivity.
		activity = (MainActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// These are created here rather than in onCreate because onCreateView has already run and
		// ButterKnife has bound flAdPlaceholder, so the placeholder passed to loadNativeAd is
		// non-null.
		util = new ApkUtils(context);
		adHelper = new NativeAdHelper(context, activity, this);
		adHelper.loadNativeAd(getString(R.string.native_fluid), 0, flAdPlaceholder);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	/**
	 * Copies the TextView's current text to the clipboard under the label copyText and confirms
	 * with a toast; it reads util, so it only works after onActivityCreated.
	 */
	public void copyText(TextView textView, View v){
		String text = textView.getText().toString();
		ClipboardManager clipboard = (ClipboardManager) util.context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("copyText", text));
		Toast.makeText(util.context, R.string.copied_text_message, Toast.LENGTH_SHORT).show();
	}

	public void shareViaFacebook(AlertDialog shareAppDialog, View v){
		// requireNonNull throws NullPointerException if the fragment is no longer attached to an
		// activity.
		boolean hasInternet = ApkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()));
		boolean isFbInstalled = false;
		if(hasInternet){
			try {
				// getApplicationInfo throws NameNotFoundException for a missing package, so
				// reaching the next line means the Facebook app is installed.
				util.context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
				isFbInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				// Facebook app is not installed
			}
			if(isFbInstalled){
				ShareDialog shareDialog = new ShareDialog(activity);
				ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();
				contentBuilder.setContentUrl(ApkUtils.getAppLink());
				ShareHashtag.Builder hashtagBuilder = new ShareHashtag.Builder();
				// The hashtag text is the share message, a space, the app link, two line breaks,
				// and then # followed by the app_name string.
				String hashtag = getString(R.string.share_app_content) + " "
						+ ApkUtils.getAppLink()
						+ "\n\n#" + context.getString(R.string.app_name);
				hashtagBuilder.setHashtag(hashtag);
				contentBuilder.setShareHashtag(hashtagBuilder.build());
				ShareLinkContent shareLinkContent = contentBuilder.build();
				// When ShareDialog.canShow(ShareLinkContent.class) is false, nothing is shown, but
				// the dialog below still closes.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
				}
			}else{
				// Without the Facebook app, the dialog opens in WEB mode and the tag ends with a
				// fixed name instead of the app_name resource.
				ShareDialog shareDialog = new ShareDialog(activity);
				ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();
				contentBuilder.setContentUrl(ApkUtils.getAppLink());
				ShareHashtag.Builder hashtagBuilder = new ShareHashtag.Builder();
				String hashtag = getString(R.string.share_app_content) + " "
						+ ApkUtils.getAppLink()
						+ "\n\n#ApksInstaller";
				hashtagBuilder.setHashtag(hashtag);
				contentBuilder.setShareHashtag(hashtagBuilder.build());
				ShareLinkContent shareLinkContent = contentBuilder.build();
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					shareDialog.show(shareLinkContent, ShareDialog.Mode.WEB);
				}
			}
			shareAppDialog.dismiss();
		}else{
			Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
		}
	}

	public void shareViaSms(AlertDialog shareAppDialog, View v) {
		// getDefaultSmsPackage returns null when no default SMS app is set; the intent is then not
		// tied to a package, and any app that handles text ACTION_SEND may take it.
		String smsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
		String text = getString(R.string.share_app_content) + " " + ApkUtils.getAppLink();
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		if (smsPackageName != null) {
			sendIntent.setPackage(smsPackageName);
		}
		// There is no network check here, unlike the Facebook and Messenger paths.
		startActivity(sendIntent);
		shareAppDialog.dismiss();
	}

	public void shareViaMessenger(AlertDialog shareAppDialog, View v){
		if(ApkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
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
				Toast.makeText(getActivity(),getString(R.string.messenger_is_not_installed), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
		}
		// Reached on every branch, so the dialog closes even when the device is offline or
		// Messenger is missing, right after the toast.
		shareAppDialog.dismiss();
	}

	/**
	 * Hands the share text to any app that accepts text/plain through ACTION_SEND, with no package
	 * or network check.
	 */
	public void shareViaMore(AlertDialog shareAppDialog, View v) {
		String text = getString(R.string.share_app_content) + " " + ApkUtils.getAppLink();
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivity(sendIntent);
		shareAppDialog.dismiss();
	}

	/**
	 * The fragment passes itself as the ad listener in onActivityCreated and takes no action on
	 * any of the four ad events.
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
