package com.rendatra.apksinstaller;

import android.view.View;

import butterknife.Unbinder;

import c.b.c_2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity activity;

  /**
   * Fills bottomNavigation, which onCreate uses straight after ButterKnife.bind.
   */
  public MainActivity_ViewBinding(MainActivity activity, View source) {
    this.activity = activity;
    activity.bottomNavigation = c_2.c(source, R.id.bottom_navigation, "field 'bottomNavigation'", BottomNavigationView.class);
  }
}
