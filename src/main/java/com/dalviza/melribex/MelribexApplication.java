package com.dalviza.melribex;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * The application object. Code without a Context of its own reaches the app through the static
 * getters, which work from onCreate on.
 */
public class MelribexApplication extends Application {
    private static MelribexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MelribexApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static void logException(Throwable e) {
        Log.e("Fg/MelribexApplication", "Caught exception", e);
        Crashlytics.logException(e);
    }
}
