/* Stand-in for the channel SDK's own settings: the game id that the channel gave the game. */
package com.ijunhai.sdk.common.util;

public class SdkInfo {
  private static final SdkInfo instance = new SdkInfo();

  public static SdkInfo getInstance() {
    return instance;
  }

  public String getGameId() {
    return "2001";
  }
}
