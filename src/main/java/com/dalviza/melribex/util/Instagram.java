/*
 * Wraps calls to the Instagram v1 REST API around the Http helper, with callbacks through async
 * response handlers. Each endpoint method builds a relative path and request parameters, usually
 * just the access token, and passes them to api. api picks the HTTP verb and turns the path into a
 * full URL with url.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.content.res.Resources;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import org.apache.http.Header;

public class Instagram
{
  public static final String BASE_URL = "https://api.instagram.com/v1/";

  public static enum Method
  {
    GET,
    POST,
    PUT,
    DELETE
  }

  /**
   * Fetches the current user ("self") and sends the username in a tracking event; failures are
   * only logged.
   */
  public static void trackUsername(Context context, String token)
  {
    final Context appContext = context.getApplicationContext();
    getUser("self", token, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
      {
        JsonNode node = Json.parseTree(new String(responseBody));
        // Reads data.username from the response body.
        Tracking.trackGaEvent("Registration", "InstagramUserInfoFetched", node.get("data").get("username").asText()); 
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
      {
        Log.w("Fg/Instagram", "Fetching the user failed with status " + statusCode, error);
      }
    });
  }

  public static RequestParams params(String token)
  {
    // An access_token parameter is added only when the token has non-blank text; null or
    // whitespace gives empty parameters.
    return token != null && token.trim().length() > 0 ? new RequestParams("access_token", token) : new RequestParams();
  }

  public static void getNext(String url, AsyncHttpResponseHandler handler)
  {
    // No parameters are sent, so the URL must already carry its query; url leaves an absolute URL
    // unchanged.
    api(Method.GET, url, null, handler);
  }

  public static void getPopular(String token, AsyncHttpResponseHandler handler)
  {
    api(Method.GET, "media/popular", params(token), handler);
  }

  public static void getRecent(String userId, String token, String maxId, int count, AsyncHttpResponseHandler handler)
  {
    RequestParams p = params(token);
    
    // count is sent only when positive and max_id only when non-null, so zero or null leave the
    // server defaults.
    if (count > 0)
      p.put("count", "" + count);
    
    if (maxId != null)
      p.put("max_id", "" + maxId);
    
    api(Method.GET, "users/" + userId + "/media/recent", p, handler);
  }

  public static void getUser(String userId, String token, AsyncHttpResponseHandler handler)
  {
    api(Method.GET, "users/" + userId, params(token), handler);
  }

  public static void followUser(String userId, String token, AsyncHttpResponseHandler handler)
  {
    RequestParams params = params(token);
    params.put("action", "follow");
    api(Method.POST, "users/" + userId + "/relationship", params, handler);
  }
  
  
  ///////////////////////////////////////////////////////////////////
  // HTTP Methods
  ///////////////////////////////////////////////////////////////////

  public static void api(Method method, String file, RequestParams params, AsyncHttpResponseHandler handler)
  {
    switch (method)
    {
      case GET:
      {
        Http.get(url(file), params, handler);
        break;
      }
      case POST:
      {
        Http.post(url(file), params, handler);
        break;
      }
      case PUT:
      {
        Http.put(url(file), params, handler);
        break;
      }
      case DELETE:
      {
        // DELETE sends no parameters, so any params passed in are dropped.
        Http.delete(url(file), handler);
        break;
      }
      default:
        throw new RuntimeException("Unknown method: " + method.name());
    }
  }

  public static String url(String file)
  {
    return file.toLowerCase(Locale.US).startsWith("http:") || file.toLowerCase(Locale.US).startsWith("https:") ? file : Instagram.BASE_URL + file;
  }
  
  /**
   * The three int arguments are string resource ids, not values; their strings are placed into the
   * named tokens of the authorization URL template.
   */
  public static String getUserAuthorizationTokenUrl(Context context, int clientId, int redirectUri, int scopes)
  {
    Resources res = context.getResources();
    
    String url = res.getString(R.string.fg_url_ig_auth);
    url = Strings.replaceToken(url, "clientId", res.getString(clientId));
    url = Strings.replaceToken(url, "redirectUri", res.getString(redirectUri));
    url = Strings.replaceToken(url, "scopes", res.getString(scopes));
    return url;
  }
}
