package com.dalviza.melribex;

import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.util.Prefs;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.Scheduler;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

/**
 * The app's backend for a test: a local server on this machine that the platform base URL pref
 * points at. A test says what each "METHOD path" answers; anything else gets a 404 failure
 * envelope. Background (io, computation, new thread) work runs on the calling thread, so a test
 * sees the result of a request once the call returns and the main looper is idled.
 */
public class TestBackend extends ExternalResource {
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

    /** Answers "METHOD /path" (no query; a trailing * matches any rest) with 200 and this body. */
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

    @Override
    protected void before() throws IOException {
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
        Prefs.setPlatformBaseUrl(url.substring(0, url.length() - 1));
        RetrofitApiBuilder.resetRetrofit();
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

    private static boolean matches(String methodAndPath, RecordedRequest request) {
        String[] parts = methodAndPath.split(" ", 2);
        String path = request.getPath().split("\\?", 2)[0];
        return parts[0].equals(request.getMethod())
                && (parts[1].endsWith("*") ? path.startsWith(parts[1].substring(0, parts[1].length() - 1)) : path.equals(parts[1]));
    }

    private static void runBackgroundWorkInline() {
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerSchedulersHook(new RxJavaSchedulersHook() {
            @Override
            public Scheduler getIOScheduler() {
                return Schedulers.immediate();
            }

            @Override
            public Scheduler getComputationScheduler() {
                return Schedulers.immediate();
            }

            @Override
            public Scheduler getNewThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        Schedulers.reset();
    }
}
