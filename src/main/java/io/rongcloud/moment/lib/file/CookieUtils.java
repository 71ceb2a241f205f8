/*
 * Parses cookie header strings and reads session cookie data kept in the "cookieStore"
 * SharedPreferences. getSessionCookie first tries a plain value keyed by the app host URL. If that
 * is empty, it reads a cookie stored as hex text of a Java-serialized SerializableHttpCookie,
 * keyed by the host without its port, "|" and the session ID name. decodeCookie turns that text
 * back into an HttpCookie with the help of hexToBytes.
 */
package io.rongcloud.moment.lib.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.mivinia.shougangtong.lib.net.SerializableHttpCookie;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpCookie;

public class CookieUtils {
  private static final String STORE_NAME = "cookieStore";
  private static final String TAG = "HTTP";
  private static final String SESSION_ID_KEY = "RCESESSIONID";
  private static final String SEPARATOR = "|";
  private static final String COOKIE_LABEL ="Cookie";

  public static String parseCookieValue(final String cookies) {

    String target_value = "bad format of cookie!";
    try {
      // Takes the value of the first cookie, so "a=b; Path=/" gives "b"; a null input or one with
      // no "=" leaves the placeholder text.
      target_value = cookies.split(";")[0].split("=")[1];

    } catch (Exception e) {

    }

    return target_value;

  }

  public static HttpCookie decodeCookie(String cookieString) {
    byte[] bytes = hexToBytes(cookieString);
    ByteArrayInputStream byteArrayInputStream =
        new ByteArrayInputStream(bytes);
    HttpCookie cookie = null;
    try {
      ObjectInputStream objectInputStream = new ObjectInputStream(
          byteArrayInputStream);
      // IO and class-loading failures return null; other exceptions, such as a failed cast, reach
      // the caller.
      cookie = ((SerializableHttpCookie) objectInputStream.readObject()).cookie;
    } catch (IOException e) {
      Log.d(TAG, "IOException in decodeCookie", e);
    } catch (ClassNotFoundException e) {
      Log.d(TAG, "ClassNotFoundException in decodeCookie", e);
    }

    return cookie;
  }

  /**
   * Converts hex values from strings to byte arrays
   *
   * @param hexString string of hex-encoded values
   * @return decoded byte array
   */
  private static byte[] hexToBytes(String hexString) {
    int len = hexString.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      // Each pair of hex digits forms one byte, high nibble first, so "1A" gives 26; an odd length
      // throws on the last charAt.
      data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
          + Character.digit(hexString.charAt(i + 1), 16));
    }
    return data;
  }

  public static String getSessionCookie(Context context){
    final String appHost = "https://api.example:18443/rce-api";
    SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    String sessionId = sp.getString(appHost, "");
    if (sessionId.isEmpty()) {
      // check other url
      int appHostPort = Uri.parse(appHost).getPort();
      String hostKey = appHostPort != -1 && appHost.contains(String.valueOf(appHostPort)) ? appHost.replace(":" + appHostPort, "") : appHost;
      String cookieString = sp.getString(hostKey + SEPARATOR + SESSION_ID_KEY, "");

      if (!cookieString.isEmpty()) {
        try {
          HttpCookie cookie = CookieUtils.decodeCookie(cookieString);
          if (cookie != null) {
            // Rebuilt in the same name=value form as the result.
            sessionId = cookie.getName() + "=" + cookie.getValue();
          }
        }catch (NullPointerException e){
          Log.e(CookieUtils.class.getSimpleName(), e.toString());
        }
      }
    }
    return sessionId;
  }
}
