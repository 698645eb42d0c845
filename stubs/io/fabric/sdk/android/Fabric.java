/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), the loader of the Crashlytics and Answers
 * kits. It is not served here. It sends nothing; it only records whether with() has been called.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile boolean initialized;

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
