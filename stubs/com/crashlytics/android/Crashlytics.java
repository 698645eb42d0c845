/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), a crash-reporting service
 * that is not served here. It sends nothing: each call is written to the device log, and the keys
 * and user fields are kept in memory only.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> KEYS = new LinkedHashMap<>();
    private static String userIdentifier;
    private static String userName;
    private static String userEmail;

    /**
     * Writes the message to the device log at info level. Crashlytics' log(String) differs: it
     * writes only to the log kept for a crash report and puts nothing in the device log.
     */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
        Log.d(TAG, "key " + key + " = " + value);
    }

    public static void setBool(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public static void setLong(String key, long value) {
        setString(key, Long.toString(value));
    }

    public static void setFloat(String key, float value) {
        setString(key, Float.toString(value));
    }

    public static void setDouble(String key, double value) {
        setString(key, Double.toString(value));
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }

    public static synchronized void setUserEmail(String email) {
        userEmail = email;
    }
}
