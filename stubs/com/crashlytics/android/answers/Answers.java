/*
 * Stand-in for Answers (com.crashlytics.sdk.android:answers), an analytics service that is not
 * served here. It sends nothing: logged events are written to the device log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", String.valueOf(event));
    }
}
