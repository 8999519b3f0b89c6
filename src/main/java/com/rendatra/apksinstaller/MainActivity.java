/*
 * Hosts the app's three tabs in one container and switches between an installer screen, an
 * app-management screen and an information screen as the bottom navigation changes. On MIUI
 * devices, onCreate first shows a warning sheet that cannot be cancelled, until a stored flag
 * records that it was shown; it then opens the installer tab. Every tab switch goes through
 * showFragment, which replaces the container with a fresh fragment that has an empty Bundle. Back
 * does not pop that stack: it returns to the installer tab, or finishes the activity from there.
 */
package com.rendatra.apksinstaller;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rendatra.apksinstaller.appmanagement.ManageAppsFragment;
import com.rendatra.apksinstaller.information.InfoFragment;
import com.rendatra.apksinstaller.installer.InstallerFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ads.ui.ApkUtils;
import app.ads.ui.UninstalledAppStore;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MainActivity extends AppCompatActivity {
	/**
	 * Last fragment passed to showFragment from onCreate or the navigation listener; it is
	 * replaced on each switch and never cleared.
	 */
	public Fragment currentFragment;

	@BindView(R.id.bottom_navigation)
	public BottomNavigationView bottomNavigation;
	/**
	 * Replaces whatever is in fl_fragment_container with the given fragment. The callers in this
	 * class always create a new instance, so no fragment object is passed twice.
	 */
	public final void showFragment(Fragment fragment){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace the container content and add the transaction to the back stack
		fragmentTransaction.replace(R.id.fl_fragment_container, fragment, null);
		// addToBackStack throws IllegalStateException when the transaction may not be added to
		// the back stack, before commit() is reached, so nothing is committed.
		fragmentTransaction.addToBackStack(null);
		// commit() only schedules the transaction; the fragment is attached when the manager next
		// runs pending transactions, not before this method returns.
		fragmentTransaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);
		// A non-empty ro.miui.ui.version.name system property is taken to mean a MIUI device; on
		// other devices the sheet is skipped entirely.
		if(!TextUtils.isEmpty(ApkUtils.getSystemProperty("ro.miui.ui.version.name"))) {
			// The flag defaults to true when it is absent, so the sheet appears on the first MIUI
			// launch; the write below stores false so later launches skip it.
			if (UninstalledAppStore.getInstance(this).preferences.getBoolean("miuiWarningShown", true)) {
				View view = getLayoutInflater().inflate(R.layout.layout_miui_warning_bottom_sheet, null);
				final BottomSheetDialog bottomSheet = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
				bottomSheet.setContentView(view);
				// Back presses and outside taps cannot close the sheet; only its two buttons
				// dismiss it.
				bottomSheet.setCancelable(false);

				Button button = view.findViewById(R.id.bt_open_developer_setting);
				Button cancel = view.findViewById(R.id.bt_cancel);
				button.setOnClickListener(view1 -> {
					try {
						// If no activity handles the developer-settings action, startActivity
						// throws and a toast is shown instead; the sheet is dismissed in both
						// cases.
						startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
					} catch (Exception e) {
						Toast.makeText(this, getString(R.string.installer_miui_warning_oof), Toast.LENGTH_SHORT).show();
					}
					bottomSheet.dismiss();
				});
				cancel.setOnClickListener(view12 -> bottomSheet.dismiss());
				bottomSheet.show();
				UninstalledAppStore appStore = UninstalledAppStore.getInstance(this);
				appStore.checkKey("miuiWarningShown");
				// The flag is stored as soon as the sheet is shown, not when a button is pressed,
				// so the warning does not return even if the user leaves without answering.
				appStore.preferences.edit().putBoolean("miuiWarningShown", false).apply();
			}
		}
		currentFragment = new InstallerFragment();
		Bundle bundle = new Bundle();
		currentFragment.setArguments(bundle);
		showFragment(currentFragment);
		// Registered after the first fragment is shown, so that first showFragment call does not
		// go through the listener.
		bottomNavigation.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
	}
	
	/**
	 * Maps each menu id to a new fragment instance. Returning true marks the tapped item as
	 * selected; an unknown id returns false, which leaves both the selection and the shown
	 * fragment unchanged.
	 */
	public boolean onNavigationItemSelected(MenuItem item) {
		Bundle bundle = new Bundle();
		switch (item.getItemId()) {
			case R.id.nav_installer:
				currentFragment = new InstallerFragment();;
				currentFragment.setArguments(bundle);
				showFragment(currentFragment);
				return true;
			case R.id.nav_export:
				currentFragment = new ManageAppsFragment();
				currentFragment.setArguments(bundle);
				showFragment(currentFragment);
				return true;
			case R.id.nav_info:
				currentFragment = new InfoFragment();
				currentFragment.setArguments(bundle);
				showFragment(currentFragment);
				return true;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// Only the start of a touch is checked, so a gesture that begins inside the field keeps
		// its focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (view instanceof EditText){
				Rect outRect = new Rect();
				view.getGlobalVisibleRect(outRect);
				// Raw coordinates are measured on the screen, the same space as the field's global
				// visible rect.
				if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())){
					view.clearFocus();
					InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (null != manager) {
						manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}
			}
		}
		// The event is always passed on, so the touch still reaches the view under it after the
		// keyboard is hidden.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed(){
		// setSelectedItemId behaves like a tap, so the navigation listener shows a new
		// InstallerFragment; on the installer tab, back closes the activity instead of popping the
		// fragment back stack.
		if(bottomNavigation.getSelectedItemId()!=R.id.nav_installer){
			bottomNavigation.setSelectedItemId(R.id.nav_installer);
		}else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
