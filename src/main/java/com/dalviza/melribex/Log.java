/*
 * Each public method fixes a priority and forwards to the private log, which writes one entry
 * through android.util.Log.println. A throwable is not passed on as a separate argument: its stack
 * trace is joined to the message text. The one-argument-pair log(tag, msg) writes at DEBUG, and
 * wtf writes at ERROR, the same priority as e.
 */
package com.dalviza.melribex;

/**
 * The app's logger: every call goes to android.util.Log under the given tag. The long names
 * (debug, error, info, ...) are the same levels as the short ones.
 */
public final class Log {
    /**
     * These constants equal android.util.Log's priorities, so a caller can pass them straight to
     * Logger.log or to println.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;

    private Log() {
    }

    /**
     * The message and the trace go out as a single entry. For msg "load failed" and an exception,
     * the text is "load failed", a newline, then the text of getStackTraceString(tr).
     */
    private static void log(int priority, String tag, String msg, Throwable tr) {
        android.util.Log.println(priority, tag, tr == null ? msg : msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    /**
     * This form takes no level and logs at DEBUG, so it gives the same output as d(tag, msg).
     */
    public static void log(String tag, String msg) {
        log(DEBUG, tag, msg, null);
    }

    public static void v(String tag, String msg) {
        log(VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(VERBOSE, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        log(DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log(WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(ERROR, tag, msg, tr);
    }

    /**
     * This goes through println at ERROR priority, so its output is the same as e(tag, msg, tr).
     */
    public static void wtf(String tag, String msg, Throwable tr) {
        log(ERROR, tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    /**
     * Both warn and warning call w, so they log at WARN.
     */
    public static void warning(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }
}
