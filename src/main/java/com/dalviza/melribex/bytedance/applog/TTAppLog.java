package com.dalviza.melribex.bytedance.applog;

import android.content.Context;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.util.Prefs;
import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's door to the vendor event log (AppLog): it keeps the signed-in user's id, set at
 * start and on login/logout, and sends each event (v3 style) with it. The host the events go to
 * is kept in Prefs.
 */
public final class TTAppLog {
    private static final String TAG = "Fg/TTAppLog";

    private static final TTAppLog INSTANCE = new TTAppLog();

    private Context context;

    private long id;

    private TTAppLog() {
    }

    public static TTAppLog getInstance() {
        return INSTANCE;
    }

    /**
     * The user id the following events carry; 0 when nobody is signed in.
     */
    public TTAppLog setId(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Log.i(TAG, "AppLog started for user " + id + ", host " + Prefs.getApplogEventSenderHost());
    }

    /**
     * Sends one event with its parameters; the user id is added to them.
     */
    public void event(String eventName, JSONObject params) {
        final JSONObject extra = params != null ? params : new JSONObject();
        try {
            extra.put("user_id", id);
        } catch (JSONException e) {
            Log.w(TAG, "Can't add the user id to " + eventName, e);
        }
        AppLog.onEvent(context, "event_v3", eventName, null, 0, 0, extra);
    }

    public void setEventSenderHost(String host) {
        Prefs.setApplogEventSenderHost(host);
    }
}
