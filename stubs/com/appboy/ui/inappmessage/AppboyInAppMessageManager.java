/*
 * Stand-in for com.appboy.ui.inappmessage.AppboyInAppMessageManager (Appboy/Braze UI SDK), which
 * is not served here. No in-app message can arrive, so it only tracks the activity registered
 * to show them.
 */
package com.appboy.ui.inappmessage;

import android.app.Activity;

public class AppboyInAppMessageManager {
    private static final AppboyInAppMessageManager INSTANCE = new AppboyInAppMessageManager();

    private Activity activity;

    public static AppboyInAppMessageManager getInstance() {
        return INSTANCE;
    }

    public void registerInAppMessageManager(Activity activity) {
        this.activity = activity;
    }

    public void unregisterInAppMessageManager(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}
