/*
 * Connects the game-facing plugin API to the channel SDK through ChannelInterface, as one shared
 * instance. Each public call first runs the base-class version, which stores the caller's callback
 * or updates the shared TUser. It then calls the matching ChannelInterface method and turns its
 * result code into calls on the stored callbacks. Login and pay add a server round trip: channel
 * login results go to the plugin login endpoint, and a purchase first creates a server order
 * before the channel purchase runs. onCreate must run before the other calls, since it stores the
 * activity and parses the configuration they use.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ijunhai.sdk.common.util.SdkInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;

public class TPluginChannel extends TPluginChannelBase {
  /**
   * Created when the class loads, and the private constructor keeps it the only TPluginChannel. It
   * is a separate object from the instances held by TPluginChannelBase and TPluginCore, so its
   * user, config and callbacks are its own.
   */
  private static TPluginChannel pluginChannel = new TPluginChannel();

  private TPluginChannel() {
  }

  public static TPluginChannel getInstance() {
    return pluginChannel;
  }

  @Override
  public void init(final TInf.ISDKInitCallback initCallback,
      final TInf.ISDKUserListener userListener) {
    // The base call stores both listeners first, because the ChannelInterface callback below reads
    // them back through getInitCallback rather than through the parameters.
    super.init(initCallback, userListener);

    //处理成功初始化后的流程，以及对于初始化回调的调用
    boolean debug = "1".equals(
        TPluginSupport.getConfigProperties(getActivity()).getProperty("debugmode"));
    // Debug mode is on only when the config property debugmode is exactly "1"; a missing property
    // compares against null and gives false.
    ChannelInterface.init(getActivity(), debug, new IDispatcherCb() {
      public void onFinished(int rc, JSONObject result) {
        // Result code 0 is the only success; any other code is passed on as the failure code with
        // an empty reason.
        if (rc == 0) {
          getInitCallback().onInitSuccess();
        } else {
          getInitCallback().onInitFailed(rc, "");
        }
      }
    });
  }

  /*
   * 处理成功调用渠道SDK
   * 1.调用渠道login接口
   * 2.请求服务器login接口，获取后台反馈信息
   * （获取token之后必须存储到user中）
   * 3.处理流程后续动作，及回调
   */
  public void login(final TInf.ISDKLoginCallback loginCallback) {
    // The base only stores loginCallback; this flow reports its results to the user listener set
    // by init, not to loginCallback.
    super.login(loginCallback);

    /**
     * 处理易接渠道SDK登录
     */
    ChannelInterface.login(getActivity(), new IDispatcherCb() {
      public void onFinished(int rc, JSONObject result) {
        if (rc == 0) {
          try {
            // The channel session fields are wrapped with the game and channel ids into one JSON
            // object, and its text becomes the channel token sent to the server. If session_id,
            // user_name, others or uid is missing, the result is a login failure with code -1.
            JSONObject channelExtData = new JSONObject();
            channelExtData.put("game_id", SdkInfo.getInstance().getGameId());
            channelExtData.put("channel_id", ChannelInterface.getChannelID());
            channelExtData.put("game_channel_id", ChannelInterface.getGameChannelId());
            channelExtData.put("session_id", result.getString("session_id"));
            channelExtData.put("user_name", result.getString("user_name"));
            channelExtData.put("others", result.getString("others"));

            final String channelToken = channelExtData.toString();
            final String channelUserId = result.getString("uid");
            // requestLogin fills the shared TUser before this callback runs.
            requestLogin(channelUserId, channelToken, new TInf.ISDKLoginCallback() {
              @Override
              public void onLoginSuccess(String tsdk_user_id, String token, String channel_user_id,
                  String channel_token) {
                // The channel is given the channel token returned by the server before the game is
                // told about the login.
                ChannelInterface.onLoginRsp(channel_token);
                getUserListener()
                    .onLoginSuccess(tsdk_user_id, token, channel_user_id, channel_token);
              }

              @Override
              public void onLoginFailed(int rc, String reason) {
                getUserListener().onLoginFailed(rc, reason);
              }
            });
          } catch (JSONException e) {
            e.printStackTrace();
            getUserListener().onLoginFailed(-1, e.getLocalizedMessage());
          }
        } else {
          // A failed channel login is always reported with code 1 and an empty reason, whatever rc
          // the channel gave.
          getUserListener().onLoginFailed(1, "");
        }
      }
    }, new IAccountActionListener() {
      @Override
      public void preAccountSwitch() {

      }

      @Override
      public void afterAccountSwitch(int i, JSONObject jsonObject) {

      }

      // A logout started on the channel side is forwarded only when init has set a user listener;
      // the other account events are ignored.
      @Override
      public void onAccountLogout() {
        if (getUserListener() != null) {
          getUserListener().onLogout();
        }
      }

      @Override
      public void onGuestBind(JSONObject jsonObject) {

      }
    });
  }

  public void logout(final TInf.ISDKLogoutCallback logoutCallback) {
    super.logout(logoutCallback);

    /**
     * 处理易接渠道SDK登出
     */
    ChannelInterface.logout(getActivity(), new IDispatcherCb() {
      public void onFinished(int rc, JSONObject result) {
        // Only result code 22 reaches the user listener's onLogout; every other code is ignored,
        // and this method does not call the stored logout callback.
        if (rc == 22) {
          getUserListener().onLogout();
        }
      }
    });
  }

  public void showToolbar() {
    super.showToolbar();
  }

  public void hideToolbar() {
    super.hideToolbar();
  }

  public void pay(String upayInfo, final TInf.ISDKUPayCallback upayCallback) {
    super.pay(upayInfo, upayCallback);

    /**
     * 处理易接渠道SDK支付
     */
    try {
      // upayInfo must be JSON with product_id, product_num, cp_order_id and cp_ext_data. Bad JSON
      // or a missing key ends the payment at once with onPayFailed(-1, message), and no order is
      // created.
      JSONObject upayObj = new JSONObject(upayInfo);
      String productId = upayObj.getString("product_id");
      final int productNum = upayObj.getInt("product_num");
      String cpOrder = upayObj.getString("cp_order_id");
      String cpExtInfo = upayObj.getString("cp_ext_data");

      requestOrder(productId, cpOrder, cpExtInfo, new TInf.ISDKOrderCallback() {
        @Override
        public void onSuccess(String order, String dataJson) {
          try {
            // The order data supplies money, name, desc and notify, which are passed to buy
            // unchanged. Role and server values come from the TUser filled by earlier submitData
            // calls.
            JSONObject dataObject = new JSONObject(dataJson);
            int moneyInFen = dataObject.getInt("money");

            String productName = dataObject.getString("name");
            String productDesc = dataObject.getString("desc");

            String notifyUrl = dataObject.getString("notify");
            TUser user = getUser();
            // Role and server ids are held as ints in TUser and are turned into strings for the
            // channel call.
            String roleId = String.valueOf(user.getRoleId());
            String serverId = String.valueOf(user.getServerId());

            ChannelInterface.buy(getActivity(), order, roleId, user.getRoleName(), serverId,
                productName, productId, productDesc, productNum, moneyInFen, notifyUrl,
                new IDispatcherCb() {
                  @Override
                  public void onFinished(int rc, JSONObject result) {
                    // The callback is read through getUpayCallback when the result arrives, so a
                    // pay call made in the meantime receives this result.
                    if (rc == 0) {
                      getUpayCallback().onPayFinish();
                    } else {
                      getUpayCallback().onPayFailed(rc, "");
                    }
                  }
                });
          } catch (JSONException e) {
            e.printStackTrace();
            getUpayCallback().onPayFailed(-1, e.getLocalizedMessage());
          }
        }

        @Override
        public void onFailed(int rc, String reason) {
          // Order-creation failures pass on the server's code and msg, or -1 for network and parse
          // errors.
          getUpayCallback().onPayFailed(rc, reason);
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
      getUpayCallback().onPayFailed(-1, e.getLocalizedMessage());
    }
  }

  public void submitData(int type, String dataJson) {
    // The base call first updates the shared TUser from the same JSON, so the role fields read
    // below are the new values when that parse succeeds.
    super.submitData(type, dataJson);

    try {
      //user数据模型
      TUser user = getUser();
      //生成submit数据模型
      JSONObject submitObject = new JSONObject(dataJson);

      HashMap<String, Object> roleData = new HashMap<>();
      roleData.put("serverID", user.getServerId());
      roleData.put("serverName", user.getServerName());

      roleData.put("roleID", user.getRoleId());
      roleData.put("roleName", user.getRoleName());

      roleData.put("roleLevel", user.getRoleLevel());
      roleData.put("vipLevel", user.getVipLevel());
      roleData.put("balance", user.getFreeToken());

      roleData.put("partyName", user.getGuildName());
      // The two timestamps are read from the JSON directly, not from TUser; the channel key
      // role_update_time takes the value of role_levelup_time.
      roleData.put("role_create_time", submitObject.getInt("role_create_time"));
      roleData.put("role_update_time", submitObject.getInt("role_levelup_time"));

      // Types 0, 1 and 2 map to actions 1, 2 and 3; any other type uploads the map without an
      // action key.
      if (type == 0) {
        roleData.put("action", 1);
      } else if (type == 1) {
        roleData.put("action", 2);
      } else if (type == 2) {
        roleData.put("action", 3);
      }

      ChannelInterface.uploadUserData(getActivity(), roleData);

      // Type 1 is uploaded twice: after the action 2 upload the method calls itself with type 0,
      // which re-runs the base update and uploads the same data again with action 1.
      if (type == 1) {
        submitData(0, dataJson);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void switchAccount() {
    super.switchAccount();
  }

  public void exit(final TInf.ISDKExitCallback exitCallback) {
    super.exit(exitCallback);

    ChannelInterface.exit(getActivity(), new IDispatcherCb() {
      public void onFinished(int rc, JSONObject result) {
        // Code 26 goes to onGameExit; otherwise content decides, with a default of 33, and only 32
        // confirms. For example, {"content":32} calls onChannelConfirmExit, while a result with no
        // content calls onChannelCancelExit.
        if (rc == 26) {
          getExitCallback().onGameExit();
        } else {
          int content = result.optInt("content", 33);
          if (content == 32) {
            getExitCallback().onChannelConfirmExit();
          } else {
            getExitCallback().onChannelCancelExit();
          }
        }
      }
    });
  }

  public boolean supportSwitchAccountInf() {
    return false;
  }

  /**
   * These values override the base's "core" strings and are sent by requestLogin and requestOrder
   * as plugin_version and plugin_sdk_version, since those methods call them on this instance.
   */
  public String getPluginVersion() {
    return "1";
  }

  public String getSDKVersion() {
    return "2.6v";
  }

  //生命周期
  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    // super.onCreate must run first, because it stores the activity that getActivity returns here
    // and in every later call, and it parses the configuration.
    super.onCreate(activity, savedInstanceState);
    ChannelInterface.onCreate(getActivity());
  }

  /**
   * Each remaining lifecycle method runs the empty base method and then passes the activity stored
   * at onCreate to the matching ChannelInterface method.
   */
  @Override
  public void onStart() {
    super.onStart();
    ChannelInterface.onStart(getActivity());
  }

  @Override
  public void onResume() {
    super.onResume();
    ChannelInterface.onResume(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    ChannelInterface.onPause(getActivity());
  }

  @Override
  public void onStop() {
    super.onStop();
    ChannelInterface.onStop(getActivity());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ChannelInterface.onDestroy(getActivity());
  }

  @Override
  public void onRestart() {
    super.onRestart();
    ChannelInterface.onRestart(getActivity());
  }

  @Override
  public void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    ChannelInterface.onNewIntent(getActivity(), newIntent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ChannelInterface.onActivityResult(getActivity(), requestCode, resultCode, data);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    ChannelInterface.onWindowFocusChanged(getActivity(), hasFocus);
  }

  //Application生命周期

  @Override
  public void onApplicationCreate(Application application) {
    // The application hooks only reach the empty base methods; nothing is forwarded to
    // ChannelInterface.
    super.onApplicationCreate(application);
  }

  @Override
  public void onApplicationAttachBaseContext(Application application, Context base) {
    super.onApplicationAttachBaseContext(application, base);
  }
}
