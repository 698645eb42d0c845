package com.dalviza.melribex;

/**
 * Logging by level number (the android.util.Log priorities), for code that picks the level at run
 * time. Every call goes to {@link Log}.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(int priority, String tag, String msg) {
        android.util.Log.println(priority, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
