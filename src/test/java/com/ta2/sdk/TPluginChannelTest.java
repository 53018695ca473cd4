/*
 * Exercises the plugin with only the ChannelInterface stub behind it and no platform server. It
 * covers reading the config at activity creation, init, logout, role submission, exit and
 * lifecycle forwarding. attach resets the stub and builds a set-up GameActivity before every test,
 * and each test compares what the game's callbacks print, or what the stub recorded.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prj.chameleon.channelapi.ChannelInterface;

@RunWith(RobolectricTestRunner.class)
public class TPluginChannelTest {
  /**
   * Every field has a distinct value, so each renamed key in the upload can be told apart;
   * PlatformTest reuses this role.
   */
  static final String ROLE = "{\"server_id\":3,\"server_name\":\"S3\",\"role_id\":42,"
      + "\"role_name\":\"Hero\",\"role_level\":7,\"vip_level\":2,\"free_token\":50,"
      + "\"party_name\":\"Guild\",\"role_create_time\":1000,\"role_levelup_time\":2000}";

  private final TPluginChannel plugin = TPluginChannel.getInstance();
  private ActivityController<GameActivity> controller;
  private GameActivity game;

  @Before
  public void attach() {
    ChannelInterface.reset();
    // setup() already creates, starts and resumes the activity, so the stub's event list begins
    // with those three events.
    controller = Robolectric.buildActivity(GameActivity.class).setup();
    game = controller.get();
  }

  @Test
  public void appStartCreatesTheApplicationFromTheManifest() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof TApplication);
  }

  @Test
  public void attachKeepsTheActivityAndReadsTheConfig() {
    assertSame(game, plugin.getActivity());
    // These values come from tsdk.properties, read when the activity was created.
    assertEquals("1001", plugin.getConf().getGameId());
    assertEquals("52", plugin.getConf().getChannelId());
    assertEquals("0", plugin.getConf().getCpsId());
    assertEquals("onCreate", ChannelInterface.events.get(0));
  }

  @Test
  public void initAnswersSuccessOrTheChannelsFailure() {
    plugin.init(game, game);
    assertEquals("onInitSuccess", game.nextResult());
    assertTrue(ChannelInterface.debug);

    ChannelInterface.initResult = 7;
    plugin.init(game, game);
    // The failure keeps the stub's rc 7 and carries an empty reason.
    assertEquals("onInitFailed 7 ", game.nextResult());
  }

  @Test
  public void logoutReachesTheUserListener() {
    plugin.init(game, game);
    game.nextResult();
    plugin.logout(game);
    assertEquals("onLogout", game.nextResult());
  }

  @Test
  public void submitDataKeepsTheRoleAndUploadsItsAction() {
    plugin.submitData(0, ROLE);
    assertEquals("Hero", plugin.getUser().getRoleName());
    assertEquals(3, plugin.getUser().getServerId());
    Map<String, Object> upload = ChannelInterface.uploaded.get(0);
    // Keys are renamed on the way: role_id becomes roleID, party_name becomes partyName, and
    // role_levelup_time becomes role_update_time.
    assertEquals(42, upload.get("roleID"));
    assertEquals("Guild", upload.get("partyName"));
    assertEquals(2000, upload.get("role_update_time"));
    assertEquals(1, upload.get("action"));

    plugin.submitData(1, ROLE);
    plugin.submitData(2, ROLE);
    // Types 0 and 1 upload once, with actions 1 and 2; type 2 uploads twice, with actions 1 then
    // 3, giving four uploads in all.
    assertEquals(4, ChannelInterface.uploaded.size());
    assertEquals(2, ChannelInterface.uploaded.get(1).get("action"));
    assertEquals(1, ChannelInterface.uploaded.get(2).get("action"));
    assertEquals(3, ChannelInterface.uploaded.get(3).get("action"));
  }

  @Test
  public void exitAnswersGameExitConfirmOrCancel() {
    plugin.exit(game);
    // The stub's default exit rc 26 leads to onGameExit; rc 27 confirms when the content is 32 and
    // cancels when it is 33.
    assertEquals("onGameExit", game.nextResult());

    ChannelInterface.exitResult = 27;
    ChannelInterface.exitContent = 32;
    plugin.exit(game);
    assertEquals("onChannelConfirmExit", game.nextResult());

    ChannelInterface.exitContent = 33;
    plugin.exit(game);
    assertEquals("onChannelCancelExit", game.nextResult());
  }

  @Test
  public void lifecycleReachesTheChannel() {
    // No start call appears in the chain, yet onStart is expected after onRestart, raised by the
    // restart itself.
    controller.windowFocusChanged(true).newIntent(new Intent()).pause().stop().restart()
        .resume();
    shadowOf(game).callOnActivityResult(1, 0, null);
    controller.pause().stop().destroy();
    assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onWindowFocusChanged",
        "onNewIntent", "onPause", "onStop", "onRestart", "onStart", "onResume",
        "onActivityResult", "onPause", "onStop", "onDestroy"), ChannelInterface.events);
  }
}
