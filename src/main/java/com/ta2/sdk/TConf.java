/*
 * Reads the game, channel and cps ids from tsdk.properties in the app's assets into fields; the
 * getters return null until parseConf runs, and for any key the file lacks.
 */
package com.ta2.sdk;

import android.content.Context;

import java.util.Properties;

class TConf {
  private String gameId;

  public final String getGameId() {
    return gameId;
  }

  private String channelId;

  public final String getChannelId() {
    return channelId;
  }

  private String cpsId;

  public final String getCpsId() {
    return cpsId;
  }

  public final void parseConf(Context context) {
    Properties properties = TPluginSupport.getConfigProperties(context);
    gameId = properties.getProperty("gameid");
    channelId = properties.getProperty("channelid");
    cpsId = properties.getProperty("cpsid");
  }
}
