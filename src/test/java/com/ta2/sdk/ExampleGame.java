/*
 * Each plugin call is followed by nextResult, which waits for that call's callback, so the output
 * prints in call order; submitData has no callback, so only a print follows it.
 */
package com.ta2.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tplatform.PlatformServer;

/**
 * The example game (not a test, it asserts nothing): starts the platform server replacement, lets
 * Robolectric create TApplication and the game's Activity, and goes through the plugin's jobs,
 * printing each result. Run by name: mvn test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
  @Test
  public void run() throws Exception {
    // Started before the activity is built, so login and pay have an endpoint to reach.
    PlatformServer server = PlatformServer.start();
    try {
      GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
      TPluginChannel plugin = game.plugin;
      System.out.println("plugin " + plugin.getVersion() + ", channel plugin "
          + plugin.getPluginVersion() + ", SDK " + plugin.getSDKVersion());
      // The activity serves as both the init callback and the lasting user listener.
      plugin.init(game, game);
      game.nextResult();
      plugin.login(game);
      game.nextResult();
      plugin.submitData(0, "{\"server_id\":1,\"server_name\":\"S1\",\"role_id\":42,"
          + "\"role_name\":\"Hero\",\"role_level\":1,\"vip_level\":0,\"free_token\":0,"
          + "\"party_name\":\"\",\"role_create_time\":1767225600,"
          + "\"role_levelup_time\":1767225600}");
      System.out.println("game: role data uploaded");
      plugin.pay("{\"product_id\":\"gem60\",\"product_num\":1,\"cp_order_id\":\"cp0001\","
          + "\"cp_ext_data\":\"example\"}", game);
      game.nextResult();
      plugin.logout(game);
      game.nextResult();
      plugin.exit(game);
      game.nextResult();
    } finally {
      // Runs even when a step throws, so the server's listeners are always closed.
      server.stop();
    }
  }
}
