/*
 * Keeps downloaded assets as files in one cache directory and hands them out as Observables. fetch
 * names the file from a hash of the uri. When both that file and its status marker exist, it
 * returns the file at once; otherwise it returns a deferred OkHttp download that streams the body
 * to disk, reports progress, writes the marker and then emits the file. Calls are held in
 * activeCalls only while their request is pending.
 */
package com.dalviza.melribex.player;

import android.net.Uri;

import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Strings;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import rx.Observable;
import rx.functions.Action2;

/**
 * A simple cache for assets.
 */
public class AssetFileCache {
    private static AssetFileCache instance = null;
    private             File      cacheDir;

    /**
     * Client obtained from RetrofitApiBuilder; every download started by fetch goes through it.
     */
    OkHttpClient httpClient = RetrofitApiBuilder.getHttpClient();

    /**
     * A concurrent set, because calls are added on the subscribing thread and removed from
     * OkHttp's callback threads.
     */
    Set<Call> activeCalls = Collections.newSetFromMap(new ConcurrentHashMap<Call, Boolean>());

    private AssetFileCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public AssetFileCache() {
        // Defaults to the cache subdirectory "assets" as returned by Storage.getCacheSubDir.
        this("assets");
    }

    public AssetFileCache(String cacheDir) {
        this(Storage.getCacheSubDir(cacheDir));
    }

    /**
     * If the given assets is available locally on disk, return it.
     * Otherwise download remotely and return the resulting file.
     *
     * @param uri Uri of object to download
     * @param progressCallback receives the total and the downloaded byte count, may be null
     * @return An Observable for the file on local disk.
     */
    public final synchronized Observable<File> fetch(Uri uri, final Action2<Long, Long> progressCallback) {
        final File file = new File(cacheDir, fileNameFor(uri));

        // The cached file is only used when its status file exists as well
        final File statusFile = new File(cacheDir, fileNameFor(uri) + ".status");

        // The cache check runs when fetch is called, not on subscription. The download branch is
        // lazy: no request is sent until something subscribes, and each subscription sends its own
        // request.
        return IO.exists(file)
                && IO.exists(statusFile) ? Observable.just(file)
                                    : Observable.create(subscriber -> {
            Request request = new Request.Builder()
                    .get()
                    .url(uri.toString())
                    .build();

            final Call call = httpClient.newCall(request);
            activeCalls.add(call);
            // enqueue runs the request asynchronously, so the callbacks below, and the subscriber
            // notifications they make, run on an OkHttp thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call cl, IOException e) {
                    activeCalls.remove(call);
                    subscriber.onError(e);
                }

                @Override
                public void onResponse(Call cl, Response response) throws IOException {
                    activeCalls.remove(call);

                    // A non-successful response closes the body and writes nothing to disk, so no
                    // marker is created and a later fetch tries the download again.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        subscriber.onError(new IOException("Unexpected response code " + response.code()));
                        return;
                    }

                    Source source = null;
                    BufferedSink sink = null;
                    boolean failed = false;
                    try {
                        source = response.body().source();
                        sink = Okio.buffer(Okio.sink(file));

                        // contentLength is -1 when the length is unknown, and that value is passed
                        // through as total. Example: a 5000-byte body whose reads each return the
                        // full 2048 reports (5000, 2048), (5000, 4096), (5000, 5000).
                        long total = response.body().contentLength();
                        long downloaded = 0;
                        long bufferSize = 2048l;
                        long bytesRead;
                        while ((bytesRead = source.read(sink.buffer(), bufferSize)) != -1) {
                            downloaded += bytesRead;
                            if (progressCallback != null) {
                                progressCallback.call(total, downloaded);
                            }
                        }
                        sink.flush();
                        // The marker is created only after the flush succeeds, so a download
                        // interrupted midway leaves a file without a marker, which fetch will not
                        // serve.
                        statusFile.createNewFile();
                    } catch (IOException exception) {
                        failed = true;
                        subscriber.onError(exception);
                    } finally {
                        IO.closeQuietly((Closeable) sink);
                        IO.closeQuietly(source);
                        // onNext and onCompleted run after both streams are closed, and only when
                        // no IOException was caught; in that case onError was already called in
                        // the catch.
                        if (!failed) {
                            subscriber.onNext(file);
                            subscriber.onCompleted();
                        }
                    }
                }
            });
        });
    }

    private static String fileNameFor(Uri uri) {
        // The hash of the full uri string, followed by the extension Strings.getExtensionOrDefault
        // returns for the uri, with ".cache" passed as its default.
        return IO.hash(uri.toString().getBytes()) + Strings.getExtensionOrDefault(uri, ".cache");
    }
}
