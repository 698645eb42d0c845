package com.dalviza.melribex;

import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.db.DBHelper;
import com.dalviza.melribex.util.Prefs;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.squareup.sqlbrite.BriteDatabase;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * The app's backend for a test: a local server on this machine that the platform base URL pref
 * points at. A test says what each "METHOD path" answers; anything else gets a 404 failure
 * envelope. Background (io, computation, new thread) work runs on the calling thread, so a test
 * sees the result of a request once the call returns and the main looper is idled.
 */
public class TestBackend extends ExternalResource {
    /** Held so that its level stays set: the server logs every request otherwise. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    /** How long an answer takes on the test clock, as a device's network takes time to answer. */
    private static final long NETWORK_LATENCY_MS = 150;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> routes = new LinkedHashMap<>();
    private final List<RecordedRequest> requests = new ArrayList<>();

    /** The {success, data} envelope of the platform API around the given JSON. */
    public static String ok(String dataJson) {
        return "{\"success\":true,\"data\":" + dataJson + "}";
    }

    /** A failure envelope with the given error code and message. */
    public static String error(String code, String message) {
        return "{\"success\":false,\"error\":{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}}";
    }

    /**
     * Answers "METHOD /path" (query ignored; a trailing * matches any rest) with 200 and this body.
     * "METHOD /path?query" answers only that exact query; routes are tried in the order given.
     */
    public TestBackend on(String methodAndPath, String body) {
        return on(methodAndPath, 200, body);
    }

    public TestBackend on(String methodAndPath, int code, String body) {
        routes.put(methodAndPath, new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body));
        return this;
    }

    /** The requests received so far, in order. */
    public synchronized List<RecordedRequest> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to "METHOD /path" (query ignored), or null. */
    public synchronized RecordedRequest last(String methodAndPath) {
        RecordedRequest found = null;
        for (RecordedRequest request : requests) {
            if (matches(methodAndPath, request)) {
                found = request;
            }
        }
        return found;
    }

    /**
     * Points the platform base URL at a server of this machine, as the settings' environment picker
     * does, once the app's start is done on AsyncTask's threads: its deferred-link lookup
     * (FacebookApi.initialize) fetches the API services when answered, and services fetched there
     * after the switch would keep the built-in server.
     */
    public static void pointAppAt(String baseUrl) throws InterruptedException {
        ThreadPoolExecutor start = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Screens.runUntil(() -> start.getCompletedTaskCount() == start.getTaskCount());
        Prefs.setPlatformBaseUrl(baseUrl);
        RetrofitApiBuilder.resetRetrofit();
    }

    @Override
    protected void before() throws Exception {
        SERVER_LOG.setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (TestBackend.this) {
                    requests.add(request);
                }
                for (Map.Entry<String, MockResponse> route : routes.entrySet()) {
                    if (matches(route.getKey(), request)) {
                        return route.getValue();
                    }
                }
                return new MockResponse().setResponseCode(404).setBody(error("NOT_FOUND", request.getPath()));
            }
        });
        server.start();
        String url = server.url("/").toString();
        pointAppAt(url.substring(0, url.length() - 1));
        answersTakeANetworksTime();
        runBackgroundWorkInline();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * On a device a request's answer comes a network's time later, and the main thread goes on
     * with its work meanwhile. A request made on the main thread here (inline background work) does
     * the same on the test clock: the main looper runs on for NETWORK_LATENCY_MS before the answer.
     */
    private static void answersTakeANetworksTime() {
        OkHttpClient client = RetrofitApiBuilder.getHttpClient().newBuilder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (Looper.getMainLooper().isCurrentThread()) {
                ShadowLooper.idleMainLooper(NETWORK_LATENCY_MS, TimeUnit.MILLISECONDS);
            }
            return response;
        }).build();
        try {
            Field httpClient = RetrofitApiBuilder.class.getDeclaredField("httpClient");
            httpClient.setAccessible(true);
            httpClient.set(null, client);
            Field callFactory = Retrofit.class.getDeclaredField("callFactory");
            callFactory.setAccessible(true);
            callFactory.set(RetrofitApiBuilder.getRetrofit(), client);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean matches(String methodAndPath, RecordedRequest request) {
        String[] parts = methodAndPath.split(" ", 2);
        String path = parts[1].contains("?") ? request.getPath() : request.getPath().split("\\?", 2)[0];
        return parts[0].equals(request.getMethod())
                && (parts[1].endsWith("*") ? path.startsWith(parts[1].substring(0, parts[1].length() - 1)) : path.equals(parts[1]));
    }

    private static void runBackgroundWorkInline() {
        runBackgroundWorkOn(Schedulers.immediate(), new InlineScheduler(), Schedulers.immediate());
    }

    /** Makes io, computation and new-thread work run on the given schedulers for the rest of the test. */
    static void runBackgroundWorkOn(final Scheduler io, final Scheduler computation, final Scheduler newThread) {
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerSchedulersHook(new RxJavaSchedulersHook() {
            @Override
            public Scheduler getIOScheduler() {
                return io;
            }

            @Override
            public Scheduler getComputationScheduler() {
                return computation;
            }

            @Override
            public Scheduler getNewThreadScheduler() {
                return newThread;
            }
        });
        Schedulers.reset();
        liveQueriesOnCurrentScheduler();
    }

    /**
     * The app's database helper lives for the JVM, and its database keeps the io scheduler of the
     * moment it was opened, which Schedulers.reset() shuts down. The database that DAOs made
     * earlier hold moves to the current scheduler; the helper gets a fresh one, so that live
     * queries left by earlier tests no longer run.
     */
    static void liveQueriesOnCurrentScheduler() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        try {
            Field scheduler = BriteDatabase.class.getDeclaredField("scheduler");
            scheduler.setAccessible(true);
            scheduler.set(db.briteDatabase, Schedulers.io());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        db.briteDatabase = db.sqlBrite.wrapDatabaseHelper(db, Schedulers.io());
    }

    /**
     * Runs work on the calling thread, as Schedulers.immediate() does, except periodic work (a
     * sample, an interval), which would never return there: that goes to the main looper, so it
     * runs as the test lets time pass (ShadowLooper.idleFor). Its clock is the test clock, on which
     * the backend's answers take time, so time-based operators (throttleFirst) measure that.
     */
    private static final class InlineScheduler extends Scheduler {
        @Override
        public long now() {
            return SystemClock.uptimeMillis();
        }

        @Override
        public Worker createWorker() {
            final Worker inline = Schedulers.immediate().createWorker();
            return new Worker() {
                private final CompositeSubscription periodic = new CompositeSubscription();

                @Override
                public Subscription schedule(Action0 action) {
                    return inline.schedule(action);
                }

                @Override
                public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
                    return inline.schedule(action, delayTime, unit);
                }

                @Override
                public Subscription schedulePeriodically(final Action0 action, long initialDelay, long period, TimeUnit unit) {
                    final Handler main = new Handler(Looper.getMainLooper());
                    final long periodMs = unit.toMillis(period);
                    final Runnable tick = new Runnable() {
                        @Override
                        public void run() {
                            action.call();
                            main.postDelayed(this, periodMs);
                        }
                    };
                    main.postDelayed(tick, unit.toMillis(initialDelay));
                    Subscription cancel = Subscriptions.create(() -> main.removeCallbacks(tick));
                    periodic.add(cancel);
                    return cancel;
                }

                @Override
                public void unsubscribe() {
                    periodic.unsubscribe();
                    inline.unsubscribe();
                }

                @Override
                public boolean isUnsubscribed() {
                    return periodic.isUnsubscribed();
                }
            };
        }
    }
}
