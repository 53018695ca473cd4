/*
 * Collects the contracts between game and plugin. The game drives an IPluginChannel and forwards
 * its Activity and Application lifecycle through IActivity and IApplication. Results come back
 * asynchronously on the ISDK callback types, each of which has a success method and a failure
 * method carrying a result code rc and a reason.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TInf {
  public interface ISDKVersion {
    String getVersion();
  }

  public interface IPluginChannel {
    /**
     * The user listener given here outlives the call: in the tests, a logout is reported to it,
     * whether the game asked for it or it started in the channel's own UI.
     */
    void init(ISDKInitCallback initCallback, ISDKUserListener userListener);

    void login(ISDKLoginCallback loginCallback);

    void logout(ISDKLogoutCallback logoutCallback);

    void showToolbar();

    void hideToolbar();

    /**
     * In the tests, upayInfo is a JSON object with product_id, product_num, cp_order_id and
     * cp_ext_data; input that does not parse ends in onPayFailed with rc -1.
     */
    void pay(String upayInfo, ISDKUPayCallback upayCallback);

    void submitData(int type, String userData);

    void switchAccount();

    void exit(ISDKExitCallback exitCallback);

    boolean supportSwitchAccountInf();

    String getPluginVersion();

    String getSDKVersion();
  }

  public interface IActivity {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onNewIntent(Intent newIntent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean hasFocus);
  }

  public interface IApplication {
    void onApplicationCreate(Application application);

    void onApplicationAttachBaseContext(Application application, Context base);
  }

  public interface ISDKInitCallback {
    void onInitSuccess();

    void onInitFailed(int rc, String reason);
  }

  public interface ISDKUserListener {
    void onLoginSuccess(String userId, String token, String channelUserId, String channelToken);

    void onLoginFailed(int rc, String reason);

    void onLogout();
  }

  public interface ISDKLoginCallback {
    void onLoginSuccess(String userId, String token, String channelUserId, String channelToken);

    void onLoginFailed(int rc, String reason);
  }

  /**
   * Declares no methods, so a logout result can reach the game only through
   * ISDKUserListener.onLogout.
   */
  public interface ISDKLogoutCallback {
  }

  public interface ISDKUPayCallback {
    void onPayFinish();

    void onPayFailed(int rc, String reason);
  }

  public interface ISDKOrderCallback {
    void onSuccess(String order, String dataJson);

    void onFailed(int rc, String reason);
  }

  public interface ISDKExitCallback {
    void onGameExit();

    void onChannelConfirmExit();

    void onChannelCancelExit();
  }

  public interface IResponse {
    void onSuccess(int statusCode, String responseString);

    void onFailure(int statusCode, String responseErrMsg);
  }
}
