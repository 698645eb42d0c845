/*
 * Runs a server-configured network speed test. testSpeed fetches a test plan with the host's
 * OkHttpClient, then a Timer repeatedly sends each listed GET or POST request through TTNet's
 * Cronet client and drains each body. Construction wires TTNet to TTNetDepend and the two Cronet
 * hooks, whose reports come back through monitorSLA and monitorApiError to the SpeedTestHook given
 * at init. getInstance returns null until init has run, and the hooks and TTNetDepend call it
 * without checking. testCount and timer are shared by the calling thread and the timer thread.
 */
package com.ss.android.common.speedtest;

import android.content.Context;
import android.webkit.CookieManager;

import com.bytedance.frameworks.baselib.network.http.IHttpClient;
import com.bytedance.frameworks.baselib.network.http.cronet.impl.SsCronetHttpClient;
import com.bytedance.frameworks.baselib.network.http.impl.SSCookieHandler;
import com.bytedance.retrofit2.PriorityLevel;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.ttnet.TTNetInit;
import com.ss.android.common.speedtest.api.SpeedTestData;
import com.ss.android.common.speedtest.api.SpeedTestHttpRequest;
import com.ss.android.common.speedtest.api.SpeedTestResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SpeedTest {

    private static final String TAG = "SpeedTest";


    private static final String FETCH_URL = "https://api.speedtest.example/testidc/?from=fg";

    private static final String TEST_SPEED_ONE = "test_speed_1";

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String METHOD_GET = "get";
    private static final String METHOD_POST = "post";
    private static final String APPLICATION_JSON = "application/json";

    /**
     * Set only by init, and only after the constructor has returned, so code run by TTNetInit
     * during construction still sees the previous value or null.
     */
    private static SpeedTest INSTANCE;

    private Context context;
    private SpeedTestHook speedTestHook;

    private Timer timer;

    /**
     * Counts the timer ticks that have run tests for the current plan; testSpeed resets it and
     * dealWithTest compares it with the clamped count.
     */
    private int testCount;

    private SpeedTest(Context context, SpeedTestHook speedTestHook) {
        this.context = context;
        this.speedTestHook = speedTestHook;

        // TTNetDepend is registered before tryInitTTNet, which receives the API and monitor hooks
        // that route reports back to this class.
        TTNetInit.setTTNetDepend(new TTNetDepend());
        TTNetInit.tryInitTTNet(context, new CronetApiProcessHook(), new CronetMonitorProcessHook(context),
                true);

        // Installs an SSCookieHandler backed by the WebView CookieManager as the process-wide
        // default, unless one is already installed, so repeated init calls keep the existing
        // handler.
        if (!(CookieHandler.getDefault() instanceof SSCookieHandler)) {
            CookieHandler.setDefault(new SSCookieHandler(CookieManager.getInstance()));
        }
    }

    public static SpeedTest getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, SpeedTestHook speedTestHook) {
        INSTANCE = new SpeedTest(context, speedTestHook);
    }

    /**
     * The plan request runs synchronously on the calling thread. Every failure, including a failed
     * fetch or a null parse result, is caught and printed.
     */
    public void testSpeed() {
        try {
            String responseData = null;
            Request.Builder builder = new Request.Builder().get().url(FETCH_URL);
            OkHttpClient okHttpClient = getOkHttpClient();
            Response response = okHttpClient.newCall(builder.build()).execute();
            // A non-2xx response leaves responseData null, and it is still handed to asObject; a
            // null result from the hook makes the data access below throw into the outer catch.
            if (response.isSuccessful()) {
                responseData = response.body().string();
            }
            response.close();

            SpeedTestResponse speedTestResponse = asObject(SpeedTestResponse.class, responseData);

            SpeedTestData speedTestData = speedTestResponse.data;
            if (speedTestData == null
                    || speedTestData.differentMethod == null
                    || speedTestData.differentMethod.isEmpty()) {
                return;
            }

            // A new plan replaces a running one: the old timer is cancelled so two schedules never
            // share testCount.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer(TEST_SPEED_ONE);

            // Caps a plan at 20 rounds, so a server value of 50 becomes 20; a zero or negative
            // count makes the first tick cancel the timer at once.
            if (speedTestData.count > 20) {
                speedTestData.count = 20;
            }

            testCount = 0;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    dealWithTest(speedTestData);
                }
            };
            try {
                // The first run is immediate, then runs repeat every interval seconds with fixed
                // delay. For example, count 3 and interval 5 run tests at 0 s, 5 s and 10 s, and
                // the tick at 15 s cancels the timer. An interval of 0 or less makes schedule
                // throw IllegalArgumentException.
                timer.schedule(timerTask, 0, TimeUnit.SECONDS.toMillis(speedTestData.interval));
            } catch (RuntimeException e) {
                // The new timer is cancelled so its thread is stopped, and the exception is
                // rethrown to the outer catch.
                timer.cancel();
                timer = null;
                throw e;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the timer thread. Each tick sends the whole request list once, in order and
     * synchronously, so a slow request delays the next tick instead of overlapping it.
     */
    private void dealWithTest(SpeedTestData speedTestData) {
        // The check comes before the increment, so a plan with count N takes N+1 ticks, and the
        // last tick only cancels the timer.
        if (testCount >= speedTestData.count) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            return;
        }
        testCount++;
        for (SpeedTestHttpRequest testRequest : speedTestData.differentMethod) {
            if (testRequest.url != null && testRequest.method != null) {
                doTest(testRequest);
            }
        }
    }

    /**
     * Method matching ignores case, so "GET" and "Post" both work, and any other method is
     * skipped. Requests are sent with an empty header list and normal priority, and each
     * exception, including one from a null body, is swallowed so one failing entry does not stop
     * the others.
     */
    private void doTest(SpeedTestHttpRequest testRequest) {
        if (testRequest.url != null && testRequest.method != null) {
            IHttpClient sCClient = SsCronetHttpClient.getInstance(TTNetInit.getTTNetDepend().getContext());
            if (METHOD_GET.equals(testRequest.method.toLowerCase())) {
                try {
                    com.bytedance.retrofit2.client.Request request = new com.bytedance.retrofit2.client.Request(METHOD_GET.toUpperCase(), testRequest.url, new ArrayList<>(), null, PriorityLevel.NORMAL, false, -1, false, null);
                    consumeResponse(sCClient.newSsCall(request).execute().getBody().in());
                } catch (Exception e) {
                }
            } else if (METHOD_POST.equals(testRequest.method.toLowerCase())) {
                try {
                    String postData = "";
                    if (testRequest.body != null) {
                        postData = testRequest.body;
                    }
                    String contentType = APPLICATION_JSON;
                    // The header is looked up by the exact key "Content-Type"; a header stored
                    // under any other capitalisation leaves the default application/json.
                    if (testRequest.header != null && testRequest.header.get(CONTENT_TYPE) != null) {
                        contentType = testRequest.header.get(CONTENT_TYPE);
                    }

                    // The body text is encoded with the platform default charset.
                    TypedByteArray typedByteArray = new TypedByteArray(contentType, postData.getBytes());
                    com.bytedance.retrofit2.client.Request request = new com.bytedance.retrofit2.client.Request(METHOD_POST.toUpperCase(), testRequest.url, new ArrayList<>(), typedByteArray, PriorityLevel.NORMAL, false, -1, false, null);
                    consumeResponse(sCClient.newSsCall(request).execute().getBody().in());
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Reads the stream to its end in 1024-char chunks and discards the text, so the full response
     * is transferred. The finally block closes the stream even when decoding throws.
     */
    private void consumeResponse(InputStream is) throws Exception {
        final char[] buffer = new char[1024];

        try {
            InputStreamReader in = new InputStreamReader(is, "UTF-8");

            while (in.read(buffer, 0, buffer.length) >= 0)
                ;
        } finally {
            is.close();
        }
    }

    public Context getContext() {
        return context;
    }

    //上报 sla
    public void monitorSLA(long start_time, long end_time, String api, String clientIp, String monitorUrl, int status, String extra) {
        // Throws NullPointerException if init was given a null hook.
        speedTestHook.monitorSLA(start_time, end_time, api, clientIp, monitorUrl, status, extra);
    }

    public void monitorApiError(long start_time, long end_time, String api, String clientIp, String monitorUrl, int status, String extra) {
        speedTestHook.monitorApiError(start_time, end_time, api, clientIp, monitorUrl, status, extra);
    }

    public OkHttpClient getOkHttpClient() {
        return speedTestHook.getOkHttpClient();
    }

    public <T> T asObject(Class<T> clz, String result) {
        return speedTestHook.asObject(clz, result);
    }

}
