package com.fenvidor.stream;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Values shared by the offer screens, and the form encoding of their requests. */
public class Common {
  /** The server's base URL; the offer screens read it each time their view is created. */
  public static String api = "http://localhost:8080";
  /** The last ViewSuccess + ViewReject that an offer screen showed, as text. */
  public static String sumationview;

  /** Returns params as a form body, key=value pairs joined by '&', each URL-encoded in UTF-8. */
  public static String getPostDataString(JSONObject params)
      throws JSONException, UnsupportedEncodingException {
    // An empty params gives an empty string; '&' goes only between pairs.
    StringBuilder result = new StringBuilder();
    Iterator<String> keys = params.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      if (result.length() > 0) {
        result.append('&');
      }
      // URLEncoder writes a space as '+' and '&' as %26, so the uid "a b&c" is sent as uid=a+b%26c
      // and reaches the server whole.
      result.append(URLEncoder.encode(key, "UTF-8"))
          .append('=')
          .append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
    }
    return result.toString();
  }
}
