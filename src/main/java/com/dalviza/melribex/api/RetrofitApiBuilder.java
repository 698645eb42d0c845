/*
 * Lazily builds and caches one shared OkHttp client and one Retrofit instance for the API.
 * resetRetrofit reads the base URL from Prefs, discards the cached client so a new one is built,
 * and calls ApiServices.clearServices. Calling it after the base URL changes therefore points
 * later lookups at the new host. Every accessor is synchronized on the class, so concurrent first
 * calls create a single instance.
 */
package com.dalviza.melribex.api;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitApiBuilder {
    private static Retrofit retrofit;
    private static OkHttpClient httpClient;

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            // Connections time out after 5 s, while reads and writes get 60 s. The pool keeps up
            // to 5 idle connections alive for 60 s, and cookies persist in shared preferences
            // across launches.
            httpClient = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(5, 60, TimeUnit.SECONDS))
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .addInterceptor(new MelribexInterceptor())
                    .addInterceptor(chain -> {
                        // Added after MelribexInterceptor, so this sees the request with its
                        // headers already set.
                        final Request request = chain.request();
                        // Because this interceptor is added after MelribexInterceptor, the request
                        // it proceeds with already carries the app headers and token.
                        final Response response = chain.proceed(request);
                        final Response cacheResponse = response.cacheResponse();
                        // the log line is built but never emitted
                        if (cacheResponse != null) {
                            new StringBuilder().append(request.method()).append(" ").append(response.code()).append(" to ").append(request.url().toString()).append(" served from cache");
                        } else {
                            new StringBuilder().append(request.method()).append(" ").append(response.code()).append(" to ").append(request.url().toString()).append(" served from network");
                        }
                        return response;
                    })
                    .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MelribexApplication.getAppContext())))
                    .build();
        }
        return httpClient;
    }

    public static synchronized Retrofit getRetrofit() {
        // The first call builds the instance through resetRetrofit, so the base URL is read from
        // Prefs at that moment.
        if(retrofit == null) {
            resetRetrofit();
        }
        return retrofit;
    }

    public static synchronized void resetRetrofit() {
        String baseUrl = Prefs.getPlatformBaseUrl();
        // Retrofit requires a base URL ending in a slash, so a value ending in v1 becomes v1/ and
        // relative paths such as v2/health resolve beneath it.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        // Nulling the client makes getHttpClient build a fresh one with a new pool; the nested
        // synchronized call is safe because the lock is reentrant.
        httpClient = null;
        retrofit = new Retrofit.Builder()
            .client(getHttpClient())
            .addConverterFactory(JacksonConverterFactory.create(Json.getMapper()))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build();
            // This runs after the new instance is assigned, so anything obtained later through
            // getRetrofit uses the new base URL.
            ApiServices.clearServices();
    }
}
