package com.dalviza.melribex.util;

import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Plain HTTP calls to third-party hosts: asynchronous requests whose answer goes to a handler, and
 * blocking downloads into files.
 */
public final class Http {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    private Http() {
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    public static void put(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.put(url, params, handler);
    }

    public static void delete(String url, AsyncHttpResponseHandler handler) {
        client.delete(url, handler);
    }

    /**
     * Downloads url into file on the calling thread. The body goes to a temporary file first, so
     * file is either complete or left as it was.
     */
    public static void downloadNow(String url, File file) throws IOException {
        final Request request = new Request.Builder().get().url(url).build();
        final Response response = RetrofitApiBuilder.getHttpClient().newCall(request).execute();
        final File tempFile = new File(file.getAbsolutePath() + ".download");
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            final File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            final BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
            try {
                sink.writeAll(response.body().source());
            } finally {
                sink.close();
            }
            IO.move(tempFile, file);
        } finally {
            response.close();
            IO.delete(tempFile);
        }
    }
}
