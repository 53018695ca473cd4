/*
 * Replacement of the platform server (api.tplatform.example), which can't be had here: /login on
 * port 9601 and /NewOrder/create on 9602, over TLS on this machine's loopback. It checks each
 * request's sign (HMAC-SHA256 of the parameter string, keyed with the game's key), gives each
 * channel user a stable user id and a fresh token, and creates orders for the products in
 * platform.properties.
 * The host setting -Djdk.net.hosts.file=stubs/hosts points the plugin's fixed host at it; its
 * key is target/tplatform.p12, which the build makes and the tests trust.
 */
package tplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
  private static final String[] LOGIN_FIELDS = {"game_id", "channel_id", "channel_user",
      "channel_token", "cps_id", "plugin_core_version", "plugin_version", "plugin_sdk_version",
      "bundle_id", "bundle_sign"};
  private static final String[] ORDER_FIELDS = {"game_id", "channel_id", "user_id", "product_id",
      "cp_order", "cp_ext", "cps_id", "role_name", "server_name", "plugin_core_version",
      "plugin_version", "plugin_sdk_version", "bundle_id", "bundle_sign"};

  private final Properties data = new Properties();
  private final Map<String, String> userIds = new ConcurrentHashMap<>();
  private final HttpsServer loginServer;
  private final HttpsServer orderServer;

  public static PlatformServer start() throws IOException {
    return new PlatformServer("stubs/tplatform/platform.properties");
  }

  private PlatformServer(String dataFile) throws IOException {
    try (InputStream in = new FileInputStream(dataFile)) {
      data.load(in);
    }
    SSLContext tls;
    try (InputStream in = new FileInputStream("target/tplatform.p12")) {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      keys.load(in, "tplatform".toCharArray());
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
      keyManagers.init(keys, "tplatform".toCharArray());
      tls = SSLContext.getInstance("TLS");
      tls.init(keyManagers.getKeyManagers(), null, null);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
    loginServer = listen(9601, "/login", this::login, tls);
    orderServer = listen(9602, "/NewOrder/create", this::createOrder, tls);
  }

  public void stop() {
    loginServer.stop(0);
    orderServer.stop(0);
  }

  private interface Endpoint {
    JSONObject answer(Map<String, String> params) throws JSONException;
  }

  private static HttpsServer listen(int port, String path, Endpoint endpoint, SSLContext tls)
      throws IOException {
    HttpsServer server = HttpsServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext(path, new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
          body = endpoint.answer(parseForm(exchange.getRequestBody())).toString()
              .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
          throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
    });
    server.start();
    return server;
  }

  private JSONObject login(Map<String, String> params) throws JSONException {
    if (!signed(params, LOGIN_FIELDS)) {
      return new JSONObject().put("code", 1).put("data", "bad sign");
    }
    String channelUser = params.get("channel_user");
    if (channelUser == null || channelUser.isEmpty()) {
      return new JSONObject().put("code", 2).put("data", "missing user");
    }
    String userId = userIds.computeIfAbsent(params.get("channel_id") + "/" + channelUser,
        k -> String.valueOf(100001 + userIds.size()));
    JSONObject user = new JSONObject()
        .put("user_id", userId)
        .put("token", UUID.randomUUID().toString().replace("-", ""))
        .put("channel_userid", channelUser)
        .put("channel_token", params.get("channel_token"));
    return new JSONObject().put("code", 0).put("data", user);
  }

  private JSONObject createOrder(Map<String, String> params) throws JSONException {
    if (!signed(params, ORDER_FIELDS)) {
      return new JSONObject().put("code", 1).put("msg", "bad sign");
    }
    if (!userIds.containsValue(String.valueOf(params.get("user_id")))) {
      return new JSONObject().put("code", 2).put("msg", "missing user");
    }
    String product = "product." + params.get("product_id") + ".";
    String money = data.getProperty(product + "money");
    if (money == null) {
      return new JSONObject().put("code", 3).put("msg", "unknown product");
    }
    JSONObject order = new JSONObject()
        .put("order", "T" + UUID.randomUUID().toString().replace("-", ""))
        .put("money", Integer.parseInt(money))
        .put("name", data.getProperty(product + "name"))
        .put("desc", data.getProperty(product + "desc"))
        .put("notify", data.getProperty(product + "notify"));
    return new JSONObject().put("code", 0).put("data", order);
  }

  /** Rebuilds the parameter string the plugin signed, in its order, and checks the sign. */
  private boolean signed(Map<String, String> params, String[] fields) {
    String key = data.getProperty("game." + params.get("game_id") + ".key");
    String sign = params.get("sign");
    if (key == null || sign == null) {
      return false;
    }
    StringBuilder paramString = new StringBuilder();
    for (String field : fields) {
      String value = params.get(field);
      if (value == null) {
        return false;
      }
      paramString.append(paramString.length() == 0 ? "" : "&").append(field).append('=')
          .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      StringBuilder expected = new StringBuilder();
      for (byte b : mac.doFinal(paramString.toString().getBytes(StandardCharsets.UTF_8))) {
        expected.append(String.format("%02x", b));
      }
      return expected.toString().equals(sign);
    } catch (GeneralSecurityException e) {
      return false;
    }
  }

  private static Map<String, String> parseForm(InputStream body) throws IOException {
    Map<String, String> params = new HashMap<>();
    for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
      int index = pair.indexOf('=');
      if (index > 0) {
        params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
      }
    }
    return params;
  }
}
