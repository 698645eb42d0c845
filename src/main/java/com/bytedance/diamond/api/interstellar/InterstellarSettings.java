/*
 * Stores the device token in a private SharedPreferences file named "interstellar" and exposes it
 * through one lazily created, process-wide instance.
 */
package com.bytedance.diamond.api.interstellar;

import android.content.Context;
import android.content.SharedPreferences;

public class InterstellarSettings {

    private static final String KEY_DEVICE_TOKEN = "key_device_token";

    private SharedPreferences mSp;

    private static volatile InterstellarSettings INSTANCE;

    /**
     * Uses double-checked locking on the volatile INSTANCE. Only the first caller's context opens
     * the preferences; contexts passed on later calls are ignored.
     */
    public static InterstellarSettings getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (InterstellarSettings.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InterstellarSettings(context);
                }
            }
        }
        return INSTANCE;
    }

    private InterstellarSettings(Context context) {
        mSp = context.getSharedPreferences("interstellar", Context.MODE_PRIVATE);
    }

    public String getDeviceToken() {
        // Returns an empty string when no token has been stored yet.
        return mSp.getString(KEY_DEVICE_TOKEN, "");
    }

    public void setDeviceToken(String deviceToken) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // later getDeviceToken here already sees the new value.
        mSp.edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

}
