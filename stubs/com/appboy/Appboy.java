/*
 * Stand-in for com.appboy.Appboy (Appboy/Braze marketing and analytics SDK), which is not served
 * here. It sends nothing: sessions, events, user changes and push tokens are written to the
 * device log only.
 */
package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appboy.configuration.AppboyConfig;
import com.appboy.models.outgoing.AppboyProperties;

public class Appboy {
    private static final String TAG = "Appboy";
    private static Appboy instance;
    private static AppboyConfig config;

    private final AppboyUser currentUser = new AppboyUser();

    private Appboy() {
    }

    public static synchronized boolean configure(Context context, AppboyConfig appboyConfig) {
        config = appboyConfig;
        return true;
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    /**
     * This always returns true, while Appboy's openSession reports whether a new session was
     * started.
     */
    public boolean openSession(Activity activity) {
        Log.d(TAG, "openSession " + activity.getClass().getSimpleName());
        return true;
    }

    public boolean closeSession(Activity activity) {
        Log.d(TAG, "closeSession " + activity.getClass().getSimpleName());
        return true;
    }

    public boolean logCustomEvent(String eventName) {
        Log.d(TAG, "logCustomEvent " + eventName);
        return true;
    }

    public boolean logCustomEvent(String eventName, AppboyProperties properties) {
        Log.d(TAG, "logCustomEvent " + eventName + " " + properties);
        return true;
    }

    public void changeUser(String userId) {
        currentUser.userId = userId;
        Log.d(TAG, "changeUser " + userId);
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The registration id is ignored and not stored, while Appboy registers it as the user's push
     * token.
     */
    public void registerAppboyPushMessages(String registrationId) {
        Log.d(TAG, "registerAppboyPushMessages");
    }

    public void requestImmediateDataFlush() {
        Log.d(TAG, "requestImmediateDataFlush: nothing to send");
    }
}
