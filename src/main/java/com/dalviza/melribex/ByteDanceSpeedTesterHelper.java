/*
 * Runs the speed-test library once. It first registers a hook that turns the library's SLA and
 * API-error callbacks into metric events, and that lends the library the app's shared OkHttpClient
 * and JSON parser. It then starts the test.
 */
package com.dalviza.melribex;

import android.content.Context;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.metrics.events.speedtest.MonitorApiErrorEvent;
import com.dalviza.melribex.metrics.events.speedtest.MonitorSLAEvent;
import com.dalviza.melribex.util.Json;
import com.ss.android.common.speedtest.SpeedTest;
import com.ss.android.common.speedtest.SpeedTestHook;

import okhttp3.OkHttpClient;

public class ByteDanceSpeedTesterHelper {

    /**
     * Log tag that the speed-test error handler in this package also uses.
     */
    static final String TAG = ByteDanceSpeedTesterHelper.class.getCanonicalName();

    /**
     * Always returns null. Any Exception from init or the test is printed and rethrown to the
     * caller; Errors still propagate.
     */
    final Object runSpeedTest(final Context context) throws Exception {
        try {
            // init runs first so that the hook is registered before testSpeed is called on the
            // instance.
            SpeedTest.init(context, new SpeedTestHook() {

                @Override
                public void monitorSLA(final long startTimeMillis, final long responseTimeMillis,
                                       final String ip,
                                       final String httpMethod, final String type, final int cmdInt, final String error) {
                    // Each callback's arguments are copied field for field into a new event, which
                    // is sent at once.
                    new MonitorSLAEvent(startTimeMillis, responseTimeMillis, ip,
                            httpMethod, type, cmdInt, error).send();
                }

                @Override
                public void monitorApiError(final long startTimeMillis,
                                            final long responseTimeMillis, final String ip,
                                            final String httpMethod, final String type, final int cmdInt,
                                            final String error) {
                    new MonitorApiErrorEvent(startTimeMillis, responseTimeMillis, ip,
                            httpMethod, type, cmdInt, error).send();
                }

                @Override
                public OkHttpClient getOkHttpClient() {
                    return HttpClient.getOkHttpClient();
                }

                @Override
                public <T> T asObject(final Class<T> classOfT, final String serialized) {
                    // Lets the library decode JSON strings into its own classes through the app's
                    // Json helper.
                    return Json.parse(classOfT, serialized);
                }
            });
            SpeedTest.getInstance().testSpeed();

        } catch (final Exception e) {
            // The trace is printed locally and the exception is rethrown, so the caller still sees
            // the failure.
            e.printStackTrace();
            throw e;
        }

        return null;
    }
}
