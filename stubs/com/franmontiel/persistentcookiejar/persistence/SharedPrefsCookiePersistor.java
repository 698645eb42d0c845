/*
 * Stand-in for com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
 * (PersistentCookieJar, not served here): keeps cookies in the SharedPreferences file
 * "CookiePersistence", one JSON entry per cookie.
 */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SharedPrefsCookiePersistor implements CookiePersistor {
    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        this.preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(key(cookie), encode(cookie));
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    @Override
    public void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * Cookies are stored as JSON text here. The library's class instead stores each cookie as a
     * serialized cookie object written out as a hex string. An entry in that form fails to parse
     * in decode, which then returns null, so loadAll skips it.
     */
    private static String encode(Cookie cookie) {
        try {
            return new JSONObject()
                    .put("name", cookie.name())
                    .put("value", cookie.value())
                    .put("expiresAt", cookie.expiresAt())
                    .put("domain", cookie.domain())
                    .put("path", cookie.path())
                    .put("secure", cookie.secure())
                    .put("httpOnly", cookie.httpOnly())
                    .put("hostOnly", cookie.hostOnly())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(String text) {
        try {
            JSONObject json = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(json.getString("name"))
                    .value(json.getString("value"))
                    .expiresAt(json.getLong("expiresAt"))
                    .path(json.getString("path"));
            if (json.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(json.getString("domain"));
            } else {
                builder.domain(json.getString("domain"));
            }
            if (json.getBoolean("secure")) {
                builder.secure();
            }
            if (json.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
