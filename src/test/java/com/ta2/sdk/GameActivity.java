/*
 * Each callback turns its arguments into one space-separated line, prints it and appends it to
 * results. nextResult then hands the lines out in arrival order by advancing read, so a caller
 * makes one plugin call and reads exactly one line. Every lifecycle override calls super first and
 * the plugin second, which passes each event on in the order Android raises them.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.shadows.ShadowLooper;

/**
 * The game's part, as the example game does it: forwards its lifecycle to the plugin and takes the
 * plugin's callbacks, printing each result as it comes.
 */
public class GameActivity extends Activity implements TInf.ISDKInitCallback,
    TInf.ISDKUserListener, TInf.ISDKLoginCallback, TInf.ISDKLogoutCallback,
    TInf.ISDKUPayCallback, TInf.ISDKExitCallback {
  /**
   * The tests fetch getInstance() too and expect it to report this activity, which onCreate hands
   * over.
   */
  final TPluginChannel plugin = TPluginChannel.getInstance();
  final List<String> results = new ArrayList<>();
  /**
   * Index of the next line that nextResult returns; lines before it have already been handed out.
   */
  private int read;

  /** Idles the main looper until the plugin's next callback came (10 s at most), and returns it. */
  String nextResult() {
    long deadline = System.currentTimeMillis() + 10000;
    // Idling the main looper runs the callbacks posted to it, and the 10 ms park gives background
    // work time to post more.
    while (results.size() <= read && System.currentTimeMillis() < deadline) {
      ShadowLooper.idleMainLooper();
      LockSupport.parkNanos(10_000_000);
    }
    // On timeout, read does not move and null is returned; otherwise, with two lines stored and
    // read at 1, the second line is returned and read becomes 2.
    return results.size() > read ? results.get(read++) : null;
  }

  private void result(String result) {
    // Arguments are joined with single spaces and nulls print as "null", so a test that splits a
    // line on spaces needs values without spaces.
    System.out.println("game: " + result);
    results.add(result);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    plugin.onCreate(this, savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    plugin.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    plugin.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    plugin.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    plugin.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    plugin.onDestroy();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    plugin.onRestart();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    plugin.onNewIntent(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    plugin.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    plugin.onWindowFocusChanged(hasFocus);
  }

  @Override
  public void onInitSuccess() {
    result("onInitSuccess");
  }

  @Override
  public void onInitFailed(int rc, String reason) {
    result("onInitFailed " + rc + " " + reason);
  }

  @Override
  public void onLoginSuccess(String userId, String token, String channelUserId,
      String channelToken) {
    result("onLoginSuccess " + userId + " " + token + " " + channelUserId + " " + channelToken);
  }

  @Override
  public void onLoginFailed(int rc, String reason) {
    result("onLoginFailed " + rc + " " + reason);
  }

  @Override
  public void onLogout() {
    result("onLogout");
  }

  @Override
  public void onPayFinish() {
    result("onPayFinish");
  }

  @Override
  public void onPayFailed(int rc, String reason) {
    result("onPayFailed " + rc + " " + reason);
  }

  @Override
  public void onGameExit() {
    result("onGameExit");
  }

  @Override
  public void onChannelConfirmExit() {
    result("onChannelConfirmExit");
  }

  @Override
  public void onChannelCancelExit() {
    result("onChannelCancelExit");
  }
}
