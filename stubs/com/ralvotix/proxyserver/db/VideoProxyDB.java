/*
 * Stand-in for com.ralvotix.proxyserver.db.VideoProxyDB of the vendor video proxy (no source or
 * artifact here): the stored header info (mime type and full length) of each cached video, kept in
 * the app's shared preferences.
 */
package com.ralvotix.proxyserver.db;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoProxyDB {
    private static final String PREFS = "video_proxy_db";
    private final SharedPreferences prefs;

    public VideoProxyDB(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The header info stored for the key, or null.
     */
    public VideoHttpHeaderInfo query(String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return null;
        }
        int split = value.lastIndexOf('|');
        try {
            return new VideoHttpHeaderInfo(key, value.substring(0, split), Integer.parseInt(value.substring(split + 1)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void insert(VideoHttpHeaderInfo info) {
        prefs.edit().putString(info.key, info.mime + "|" + info.contentLength).apply();
    }
}
