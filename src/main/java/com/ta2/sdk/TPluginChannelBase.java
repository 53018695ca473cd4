/*
 * Provides the plugin's default behaviour and shared request plumbing on top of TPluginCore. The
 * IPluginChannel methods here only record the callback each game call supplies, so a subclass
 * calls super first and reads the callback back later through its getter; submitData copies role
 * data into the shared TUser. The lifecycle methods are empty apart from onCreate, which stores
 * the activity and parses the config. requestLogin and requestOrder build a signed parameter
 * string from config, user and version values, post it to the platform server and turn the JSON
 * reply into callback calls.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class TPluginChannelBase extends TPluginCore
    implements TInf.IPluginChannel, TInf.IActivity, TInf.IApplication {
  /**
   * A separate instance from TPluginChannel.getInstance(), so state set on one is not seen by the
   * other.
   */
  private static TPluginChannelBase pluginChannelBase = new TPluginChannelBase();

  public static TPluginChannelBase getInstance() {
    return pluginChannelBase;
  }

  // Login/Logout

  private TInf.ISDKLogoutCallback logoutCallback;


  public final TInf.ISDKLogoutCallback getLogoutCallback() {
    return logoutCallback;
  }

  public final void setLogoutCallback(TInf.ISDKLogoutCallback logoutCallback) {
    this.logoutCallback = logoutCallback;
  }

  /**
   * Each callback field keeps only the latest value passed in: a second call of the same operation
   * replaces it, and code that reads the field through its getter later then reaches the newer
   * callback.
   */
  private TInf.ISDKLoginCallback loginCallback;

  public final TInf.ISDKLoginCallback getLoginCallback() {
    return loginCallback;
  }

  public final void setLoginCallback(TInf.ISDKLoginCallback loginCallback) {
    this.loginCallback = loginCallback;
  }

  // Init

  private TInf.ISDKUserListener userListener;

  public final TInf.ISDKUserListener getUserListener() {
    return userListener;
  }

  public final void setUserListener(TInf.ISDKUserListener userListener) {
    this.userListener = userListener;
  }

  /**
   * Stays null until init runs; each getter returns whatever was last set, including null.
   */
  private TInf.ISDKInitCallback initCallback;

  public final TInf.ISDKInitCallback getInitCallback() {
    return initCallback;
  }

  public final void setInitCallback(TInf.ISDKInitCallback initCallback) {
    this.initCallback = initCallback;
  }

  // Pay

  private TInf.ISDKUPayCallback upayCallback;

  public final TInf.ISDKUPayCallback getUpayCallback() {
    return upayCallback;
  }

  public final void setUpayCallback(TInf.ISDKUPayCallback upayCallback) {
    this.upayCallback = upayCallback;
  }

  // Exit

  private TInf.ISDKExitCallback exitCallback;

  public final TInf.ISDKExitCallback getExitCallback() {
    return exitCallback;
  }

  public final void setExitCallback(TInf.ISDKExitCallback exitCallback) {
    this.exitCallback = exitCallback;
  }

  // IPluginChannel

  public void init(TInf.ISDKInitCallback initCallback, TInf.ISDKUserListener userListener) {
    // Subclasses call this before starting channel init, so results can be delivered through the
    // getters.
    setInitCallback(initCallback);
    setUserListener(userListener);
  }

  public void login(TInf.ISDKLoginCallback loginCallback) {
    setLoginCallback(loginCallback);
  }

  @Override
  public void logout(TInf.ISDKLogoutCallback logoutCallback) {
    setLogoutCallback(logoutCallback);
  }

  public void showToolbar() {
  }

  public void hideToolbar() {
  }

  /**
   * Only stores the payment callback; the subclass parses the payment JSON.
   */
  public void pay(String upayInfo, TInf.ISDKUPayCallback upayCallback) {
    setUpayCallback(upayCallback);
  }

  public void submitData(int type, String userData) {
    try {
      // Copies each field of the role JSON into the shared TUser in order. Every key is required,
      // so a missing or non-numeric value throws, is printed and stops the copy, leaving earlier
      // fields updated and later ones unchanged. For example, without vip_level the server, role
      // id, role name and level change, but vip level, free token, party name and both times keep
      // their earlier values.
      JSONObject userDataObject = new JSONObject(userData);
      TUser user = getUser();
      user.setServerId(userDataObject.getInt("server_id"));
      user.setServerName(userDataObject.getString("server_name"));
      user.setRoleId(userDataObject.getInt("role_id"));
      user.setRoleName(userDataObject.getString("role_name"));
      user.setRoleLevel(userDataObject.getInt("role_level"));
      user.setVipLevel(userDataObject.getInt("vip_level"));
      user.setFreeToken(userDataObject.getInt("free_token"));
      user.setGuildName(userDataObject.getString("party_name"));
      user.setRoleCTime(userDataObject.getInt("role_create_time"));
      user.setRoleUTime(userDataObject.getInt("role_levelup_time"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void switchAccount() {

  }

  public void exit(TInf.ISDKExitCallback exitCallback) {
    setExitCallback(exitCallback);
  }

  public boolean supportSwitchAccountInf() {
    return false;
  }

  /**
   * requestLogin and requestOrder call these through the instance, so a subclass override changes
   * what is sent.
   */
  public String getPluginVersion() {
    return "core";
  }

  public String getSDKVersion() {
    return "core";
  }

  // IActivity

  public void onCreate(Activity activity, Bundle savedInstanceState) {
    // Must run before any request, because it sets the activity used for signing, bundle info and
    // channel calls, and it loads the config whose game, channel and cps ids go into every
    // request.
    setActivity(activity);
    getConf().parseConf(activity);
  }

  public void onStart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onDestroy() {
  }

  public void onRestart() {
  }

  public void onNewIntent(Intent newIntent) {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public void onWindowFocusChanged(boolean hasFocus) {
  }

  // IApplication

  public void onApplicationCreate(Application application) {

  }

  public void onApplicationAttachBaseContext(Application application, Context base) {

  }

  // Request

  public final void requestLogin(final String channelUserId, String channelToken,
      final TInf.ISDKLoginCallback loginCallback) {
    try {
      // The token is URL-encoded before it goes into both the URL and the signed string. UTF-8
      // support is required of every Java platform, so the catch only satisfies the checked
      // exception.
      channelToken = URLEncoder.encode(channelToken, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    //准备URL
    StringBuilder requestUrl = new StringBuilder("https://api.tplatform.example:9601/login");
    // The query string repeats the identifying fields of the signed parameters but leaves out the
    // version, bundle and sign values.
    requestUrl.append("?game_id=").append(getConf().getGameId());
    requestUrl.append("&channel_id=").append(getConf().getChannelId());
    requestUrl.append("&channel_user=").append(channelUserId);
    requestUrl.append("&channel_token=").append(channelToken);
    requestUrl.append("&cps_id=").append(getConf().getCpsId());

    //准备并补充参数
    String paramString = "";
    // Parameter order matters for the signature. requestSign receives the string built so far,
    // because the right side is evaluated before += appends, so sign covers every parameter before
    // it, and a parameter added after it would not be covered.
    paramString += "game_id=" + getConf().getGameId();
    paramString += "&channel_id=" + getConf().getChannelId();
    paramString += "&channel_user=" + channelUserId;
    paramString += "&channel_token=" + channelToken;
    paramString += "&cps_id=" + getConf().getCpsId();
    paramString += "&plugin_core_version=" + getVersion();
    paramString += "&plugin_version=" + getPluginVersion();
    paramString += "&plugin_sdk_version=" + getSDKVersion();
    paramString += "&bundle_id=" + TPluginSupport.getBundleId(getActivity());
    paramString += "&bundle_sign=" + TPluginSupport.getBundleSign(getActivity());
    paramString += "&sign=" + TPluginSupport.requestSign(getActivity(), paramString);

    //调用并响应
    RequestParams requestParams = new RequestParams();
    // The signed string is split back into request params and posted; the reply arrives through
    // TInf.IResponse.
    TPluginSupport.parseParamString(requestParams, paramString);
    TPluginSupport.httpPost(requestUrl.toString(), requestParams, new TInf.IResponse() {
      public void onSuccess(int statusCode, String responseString) {
        try {
          JSONObject responseObject = new JSONObject(responseString);
          int rc = responseObject.getInt("code");
          // Code 0 stores the server's user id, token, channel user id and channel token in the
          // shared TUser before the callback, so later order requests send that user id. Any other
          // code uses the data field as the failure reason.
          if (rc == 0) {
            JSONObject dataObject = responseObject.getJSONObject("data");

            TUser user = getUser();
            user.setUserId(dataObject.getString("user_id"));
            user.setToken(dataObject.getString("token"));
            user.setChannelUserId(dataObject.getString("channel_userid"));
            user.setChannelToken(dataObject.getString("channel_token"));

            loginCallback
                .onLoginSuccess(user.getUserId(), user.getToken(), user.getChannelUserId(),
                    user.getChannelToken());
          } else {
            String reason = responseObject.getString("data");
            loginCallback.onLoginFailed(rc, reason);
          }
        } catch (JSONException e) {
          // Malformed JSON or a missing field is reported as -1 with the parser's message, the
          // same code as a transport failure.
          e.printStackTrace();
          loginCallback.onLoginFailed(-1, e.getLocalizedMessage());
        }
      }

      public void onFailure(int statusCode, String responseErrMsg) {
        loginCallback.onLoginFailed(-1, responseErrMsg);
      }
    });
  }

  public final void requestOrder(String productId, String cpOrder, String cpExtInfo,
      final TInf.ISDKOrderCallback orderCallback) {
    try {
      // The extra data is sent as Base64 of its UTF-8 bytes. The line breaks that Base64.DEFAULT
      // inserts are removed, and the result is URL-encoded because Base64 output can hold +, / and
      // =. For example, "ab" becomes YWI= and then YWI%3D.
      cpExtInfo = Base64.encodeToString(cpExtInfo.getBytes("UTF-8"), Base64.DEFAULT);
      cpExtInfo = cpExtInfo.replace("\n", "");
      cpExtInfo = URLEncoder.encode(cpExtInfo, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    //准备并补充URL参数
    StringBuilder requestUrl = new StringBuilder("https://api.tplatform.example:9602/NewOrder/create");
    requestUrl.append("?game_id=").append(getConf().getGameId());
    requestUrl.append("&channel_id=").append(getConf().getChannelId());
    // The user id is the one stored by the last successful requestLogin.
    requestUrl.append("&user_id=").append(getUser().getUserId());
    requestUrl.append("&product_id=").append(productId);
    requestUrl.append("&cp_order=").append(cpOrder);
    requestUrl.append("&cp_ext=").append(cpExtInfo);
    requestUrl.append("&role_name=").append(TPluginSupport.urlencode(getUser().getRoleName()));
    requestUrl.append("&server_name=").append(TPluginSupport.urlencode(getUser().getServerName()));

    //准备并补充参数
    String paramString = "";
    // The same signing rule applies as in requestLogin. Role and server names from the last
    // submitData are URL-encoded in both the URL and the signed string.
    paramString += "game_id=" + getConf().getGameId();
    paramString += "&channel_id=" + getConf().getChannelId();
    paramString += "&user_id=" + getUser().getUserId();
    paramString += "&product_id=" + productId;
    paramString += "&cp_order=" + cpOrder;
    paramString += "&cp_ext=" + cpExtInfo;
    paramString += "&cps_id=" + getConf().getCpsId();
    paramString += "&role_name=" + TPluginSupport.urlencode(getUser().getRoleName());
    paramString += "&server_name=" + TPluginSupport.urlencode(getUser().getServerName());
    paramString += "&plugin_core_version=" + getVersion();
    paramString += "&plugin_version=" + getPluginVersion();
    paramString += "&plugin_sdk_version=" + getSDKVersion();
    paramString += "&bundle_id=" + TPluginSupport.getBundleId(getActivity());
    paramString += "&bundle_sign=" + TPluginSupport.getBundleSign(getActivity());
    paramString += "&sign=" + TPluginSupport.requestSign(getActivity(), paramString);

    //调用并响应
    RequestParams requestParams = new RequestParams();
    TPluginSupport.parseParamString(requestParams, paramString);
    TPluginSupport.httpPost(requestUrl.toString(), requestParams, new TInf.IResponse() {
      public void onSuccess(int statusCode, String responseString) {
        try {
          JSONObject responseObject = new JSONObject(responseString);
          int rc = responseObject.getInt("code");
          // On success the order id is read from data, and the whole data object is also passed on
          // as text so the caller can read price and product fields. Failures take their reason
          // from msg, not from data as in requestLogin.
          if (rc == 0) {
            JSONObject dataObject = responseObject.getJSONObject("data");
            String order = dataObject.getString("order");
            String dataJson = responseObject.getString("data");

            orderCallback.onSuccess(order, dataJson);
          } else {
            String reason = responseObject.getString("msg");
            orderCallback.onFailed(rc, reason);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          orderCallback.onFailed(-1, e.getLocalizedMessage());
        }
      }

      public void onFailure(int statusCode, String responseErrMsg) {
        orderCallback.onFailed(-1, responseErrMsg);
      }
    });
  }
}
