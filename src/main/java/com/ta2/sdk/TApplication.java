/*
 * Forwards the application's onCreate and attachBaseContext to the single TPluginChannel instance,
 * which it obtains when this class loads, after the parent class has handled each event.
 */
package com.ta2.sdk;

import android.content.Context;

import prj.chameleon.channelapi.ChameleonApplication;

public class TApplication extends ChameleonApplication {
  private static TPluginChannel pluginChannel = TPluginChannel.getInstance();

  @Override
  public void onCreate() {
    super.onCreate();
    pluginChannel.onApplicationCreate(this);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    pluginChannel.onApplicationAttachBaseContext(this, base);
  }
}
