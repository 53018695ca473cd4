/*
 * Stand-in for the channel SDK's entry point: a sign-in and billing service that can't be had
 * here, so it is not rebuilt. It answers at once with the codes the plugin expects: 0 for init,
 * login and a paid buy, 22 for logout, 26 for exit. A buy is unpaid (rc 1) unless a test sets
 * paid. It keeps what the plugin handed it, so that a test can check it.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInterface {
  // What a test's own call may set
  public static int initResult;
  public static String uid;
  public static boolean paid;
  public static int exitResult;
  public static int exitContent;

  // What the plugin handed over
  public static boolean debug;
  public static String loginRsp;
  public static IAccountActionListener accountListener;
  public static Map<String, Object> bought;
  public static final List<Map<String, Object>> uploaded = new ArrayList<>();
  public static final List<String> events = new ArrayList<>();

  static {
    reset();
  }

  public static void reset() {
    initResult = 0;
    uid = "player1";
    paid = false;
    exitResult = 26;
    exitContent = 33;
    debug = false;
    loginRsp = null;
    accountListener = null;
    bought = null;
    uploaded.clear();
    events.clear();
  }

  public static String getChannelID() {
    return "52";
  }

  public static String getGameChannelId() {
    return "2001052";
  }

  public static void init(Activity activity, boolean debug, IDispatcherCb cb) {
    ChannelInterface.debug = debug;
    cb.onFinished(initResult, new JSONObject());
  }

  public static void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
    accountListener = listener;
    try {
      JSONObject result = new JSONObject();
      result.put("uid", uid);
      result.put("session_id", UUID.randomUUID().toString());
      result.put("user_name", uid);
      result.put("others", "");
      cb.onFinished(0, result);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void onLoginRsp(String rsp) {
    loginRsp = rsp;
  }

  public static void logout(Activity activity, IDispatcherCb cb) {
    cb.onFinished(22, new JSONObject());
  }

  public static void buy(Activity activity, String orderId, String roleId, String roleName,
      String serverId, String productName, String productId, String productDesc, int count,
      int moneyInFen, String notifyUrl, IDispatcherCb cb) {
    bought = new HashMap<>();
    bought.put("order", orderId);
    bought.put("roleId", roleId);
    bought.put("roleName", roleName);
    bought.put("serverId", serverId);
    bought.put("name", productName);
    bought.put("productId", productId);
    bought.put("desc", productDesc);
    bought.put("count", count);
    bought.put("money", moneyInFen);
    bought.put("notify", notifyUrl);
    cb.onFinished(paid ? 0 : 1, new JSONObject());
  }

  public static void uploadUserData(Activity activity, Map<String, Object> data) {
    uploaded.add(data);
  }

  public static void exit(Activity activity, IDispatcherCb cb) {
    try {
      cb.onFinished(exitResult, new JSONObject().put("content", exitContent));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void onCreate(Activity activity) {
    events.add("onCreate");
  }

  public static void onStart(Activity activity) {
    events.add("onStart");
  }

  public static void onResume(Activity activity) {
    events.add("onResume");
  }

  public static void onPause(Activity activity) {
    events.add("onPause");
  }

  public static void onStop(Activity activity) {
    events.add("onStop");
  }

  public static void onDestroy(Activity activity) {
    events.add("onDestroy");
  }

  public static void onRestart(Activity activity) {
    events.add("onRestart");
  }

  public static void onNewIntent(Activity activity, Intent intent) {
    events.add("onNewIntent");
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode,
      Intent data) {
    events.add("onActivityResult");
  }

  public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    events.add("onWindowFocusChanged");
  }
}
