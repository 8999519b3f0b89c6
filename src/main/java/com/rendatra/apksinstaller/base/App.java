/*
 * Exposes the running Application through a static field that the constructor sets, before
 * onCreate runs.
 */
package com.rendatra.apksinstaller.base;

import android.app.Application;

public class App extends Application {
  public static App instance;

  public App(){
    instance = this;
  }
  @Override
  public void onCreate(){
    super.onCreate();
  }
}
