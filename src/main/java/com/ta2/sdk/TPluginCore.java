/*
 * Holds the state that the plugin classes build on: a configuration, the current user and the
 * activity. Each instance keeps its own copy of all three, and the class also reports the fixed
 * core version sent with server requests.
 */
package com.ta2.sdk;

import android.app.Activity;

class TPluginCore implements TInf.ISDKVersion {
  // Singleton

  private static TPluginCore pluginCore = new TPluginCore();

  public static TPluginCore getInstance() {
    return pluginCore;
  }

  // Core

  private TConf conf = new TConf();

  public final TConf getConf() {
    return conf;
  }

  private TUser user = new TUser();

  public final TUser getUser() {
    return user;
  }

  // ISDKVersion

  @Override
  public final String getVersion() {
    return "2.0.6";
  }

  // Activity

  private Activity activity;

  public final Activity getActivity() {
    return activity;
  }

  public final void setActivity(Activity activity) {
    this.activity = activity;
  }
}
