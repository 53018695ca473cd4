/*
 * Static helpers that the plugin builds its platform requests from. They read tsdk.properties out
 * of the assets, name the installed package and fingerprint its signing certificate, and sign and
 * url-code parameter strings. They also post forms through one shared AsyncHttpClient and pass its
 * text answers on to a TInf.IResponse.
 */
package com.ta2.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class TPluginSupport {
  private static final String CONFIG_FILE = "tsdk.properties";

  /**
   * One client, created at class load and shared by every httpPost call.
   */
  private static final AsyncHttpClient httpClient = new AsyncHttpClient();

  // Config

  public static Properties getConfigProperties(Context context) {
    Properties properties = new Properties();
    // A missing or unreadable file is only logged, so callers get an empty Properties, and every
    // getProperty on it returns null or the given default.
    try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
      properties.load(in);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return properties;
  }

  // Bundle

  public static String getBundleId(Context context) {
    return context.getPackageName();
  }

  public static String getBundleSign(Context context) {
    try {
      Signature[] signatures = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
      if (signatures == null || signatures.length == 0) {
        return "";
      }
      // Only the first signature counts, as its MD5 digest in 32 lower-case hex digits; no
      // signature, or any lookup error, gives an empty string.
      return hex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
    } catch (PackageManager.NameNotFoundException | GeneralSecurityException e) {
      e.printStackTrace();
      return "";
    }
  }

  // Request

  /** HMAC-SHA256 of the parameter string, keyed with the config's appkey, in lower-case hex. */
  public static String requestSign(Context context, String paramString) {
    try {
      // The config is read again on every call, so the key follows the asset file each time.
      String key = getConfigProperties(context).getProperty("appkey", "");
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
      return hex(mac.doFinal(paramString.getBytes("UTF-8")));
    } catch (GeneralSecurityException | UnsupportedEncodingException e) {
      e.printStackTrace();
      return "";
    }
  }

  /** Puts each name=value pair of a url-encoded parameter string into params, decoded. */
  public static void parseParamString(RequestParams params, String paramString) {
    // Only values are url-decoded; names are kept as written. A pair with no '=', or with '='
    // first, is skipped, so "a=x%20y&=2&b" puts just a="x y", and an empty string puts nothing.
    for (String pair : paramString.split("&")) {
      int index = pair.indexOf('=');
      if (index > 0) {
        try {
          params.put(pair.substring(0, index),
              URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static String urlencode(String value) {
    try {
      // Spaces become '+' and reserved characters become percent escapes: "ext data +/=" encodes
      // to "ext+data+%2B%2F%3D".
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return value;
    }
  }

  public static void httpPost(String url, RequestParams params, final TInf.IResponse response) {
    httpClient.post(url, params, new TextHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        response.onSuccess(statusCode, responseString);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString,
          Throwable throwable) {
        // The reason is never null: without a body it is the throwable's text, or "null" if there
        // is no throwable either.
        response.onFailure(statusCode,
            responseString != null ? responseString : String.valueOf(throwable));
      }
    });
  }

  private static String hex(byte[] bytes) {
    StringBuilder builder = new StringBuilder();
    for (byte b : bytes) {
      // %02x on a byte prints two lower-case hex digits and adds 256 to negative values, so -1
      // becomes "ff" and 10 becomes "0a".
      builder.append(String.format("%02x", b));
    }
    return builder.toString();
  }
}
