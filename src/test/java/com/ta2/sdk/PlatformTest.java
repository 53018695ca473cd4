/*
 * Drives login and pay end to end: the plugin signs its requests and posts them to PlatformServer,
 * while ChannelInterface answers for the channel. The server is started once for the class, and
 * the user ids it gives out carry over between tests. The channel stub, by contrast, is reset and
 * the plugin initialised before each test.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prj.chameleon.channelapi.ChannelInterface;
import tplatform.PlatformServer;

/** Login and pay through the platform server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
  private static PlatformServer server;

  private final TPluginChannel plugin = TPluginChannel.getInstance();
  private GameActivity game;

  @BeforeClass
  public static void startServer() throws Exception {
    server = PlatformServer.start();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void initPlugin() {
    // The stub's fields are static, so state left by the previous test must be cleared first.
    ChannelInterface.reset();
    game = Robolectric.buildActivity(GameActivity.class).setup().get();
    plugin.init(game, game);
    // Consumes the init result, so a test's first nextResult is the result of its own call.
    game.nextResult();
  }

  private String[] login() {
    plugin.login(game);
    // After the callback name come the user id, token, channel user id and channel token.
    String[] result = game.nextResult().split(" ");
    assertEquals("onLoginSuccess", result[0]);
    return result;
  }

  @Test
  public void loginStoresTheServersUser() throws Exception {
    String[] result = login();
    TUser user = plugin.getUser();
    assertEquals(user.getUserId(), result[1]);
    assertEquals(user.getToken(), result[2]);
    assertEquals("player1", result[3]);
    assertEquals(result[4], ChannelInterface.loginRsp);
    assertEquals("player1", new JSONObject(result[4]).getString("user_name"));
    // A second login of the same channel user must map to the same platform user id.
    assertEquals(result[1], login()[1]);
  }

  @Test
  public void loginRefusedByTheServerReachesTheListener() {
    // An empty channel uid makes the server refuse with code 2, which the listener receives as its
    // rc, together with the reason.
    ChannelInterface.uid = "";
    plugin.login(game);
    assertEquals("onLoginFailed 2 missing user", game.nextResult());
  }

  @Test
  public void channelAccountLogoutReachesTheListener() {
    login();
    ChannelInterface.accountListener.onAccountLogout();
    assertEquals("onLogout", game.nextResult());
  }

  @Test
  public void paidPayBuysWithTheServersOrder() {
    login();
    // A space and non-ASCII letters in the role name check that signing and form coding carry them
    // unchanged to the buy.
    plugin.submitData(0, TPluginChannelTest.ROLE.replace("Hero", "勇者 Li"));
    ChannelInterface.paid = true;
    plugin.pay("{\"product_id\":\"gem60\",\"product_num\":2,\"cp_order_id\":\"cp1\","
        + "\"cp_ext_data\":\"ext data +/=\"}", game);
    assertEquals("onPayFinish", game.nextResult());
    Map<String, Object> bought = ChannelInterface.bought;
    assertEquals(600, bought.get("money"));
    assertEquals("60 Gems", bought.get("name"));
    assertEquals("http://game.example/pay/notify", bought.get("notify"));
    assertEquals("勇者 Li", bought.get("roleName"));
    assertEquals("3", bought.get("serverId"));
    assertEquals(2, bought.get("count"));
    assertTrue(((String) bought.get("order")).length() > 0);
  }

  @Test
  public void payFailures() {
    login();
    plugin.submitData(0, TPluginChannelTest.ROLE);
    plugin.pay("{\"product_id\":\"gem60\",\"product_num\":1,\"cp_order_id\":\"cp2\","
        + "\"cp_ext_data\":\"\"}", game);
    // The stub's buy is unpaid after reset, so its rc 1 arrives with an empty reason.
    assertEquals("onPayFailed 1 ", game.nextResult());

    plugin.pay("{\"product_id\":\"nothing\",\"product_num\":1,\"cp_order_id\":\"cp3\","
        + "\"cp_ext_data\":\"\"}", game);
    assertEquals("onPayFailed 3 unknown product", game.nextResult());

    plugin.pay("{\"product_id\":", game);
    assertTrue(game.nextResult().startsWith("onPayFailed -1 "));
  }
}
