/*
 * Turns a Request into an okhttp3 call, runs it synchronously on the caller's thread and wraps the
 * result as an OkHttpResponse, while commands run on an AsyncTask instead. A static instance set
 * with setInstance is what commands send through, and a static debug flag logs each request and
 * response. execute(Request) upgrades the URL when secure and puts params in a JSON body, a form
 * body or the query string. It then copies headers, streams the body with upload progress and
 * picks a client that may skip retries.
 */
package com.dalviza.melribex.http;

import android.os.AsyncTask;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import okio.BufferedSink;

public class HttpClient {

    private static HttpClient instance = null;

    public static void setInstance(HttpClient httpClient) {
        instance = httpClient;
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public HttpClient(byte b) {}

    public HttpClient() {
        this((byte) 0);
    }

    private static boolean debug = false;

    public static void setDebug(boolean dbg) {
        debug = dbg;
    }

    public static OkHttpClient getOkHttpClient() {
        return RetrofitApiBuilder.getHttpClient();
    }

    public final void executeAsync(final HttpCommand command) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Only IOException is caught here; AbstractHttpCommand subclasses have already
                    // reported their own failures through callbacks before reaching this point.
                    command.execute(HttpClient.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Runs the command in the background, as executeAsync; its callbacks report the outcome.
     */
    public final void execute(final HttpCommand command) {
        executeAsync(command);
    }

    /**
     * Size of the chunk buffer handed to the body's writeTo for each upload.
     */
    int bufferSize = 1024;

    public final Response execute(final Request request) throws IOException {
        if (debug) {
            Log.debug("Fg/HttpClient", request.toString());
        }
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        String url = request.url;
        if (request.secure && url != null && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        if (!request.useCache) {
            // Without useCache, a no-cache directive makes okhttp3 revalidate with the server
            // instead of answering from its cache.
            requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());
        }
        boolean doOutput = request.method.equals(Request.Method.POST) || request.method.equals(Request.Method.PUT) || request.method.equals(Request.Method.DELETE);
        if (request.params != null && request.params.params.size() > 0) {
            // Example: a POST with params a=1 and b=2, no body and jsonParams set gets the body
            // {"a":"1","b":"2"} as application/json, with values kept as strings.
            if (doOutput && request.body == null && request.paramsInBody && request.jsonParams) {
                ObjectNode json = Json.newObjectNode();
                for (Pairs.Pair param : request.params) {
                    json.put(param.name, param.value);
                }
                // Storing the generated body back on the request means a later execute of the same
                // request finds a body already set and sends the params in the query string.
                request.body = new RequestBody.StringRequestBody(request.streaming, Json.toJson(json));
                request.contentType = "application/json";
            } else if (doOutput && request.body == null && request.paramsInBody) {
                RequestBody.FormRequestBody body = new RequestBody.FormRequestBody(request.params);
                request.body = body;
                request.contentType = "application/x-www-form-urlencoded; charset=" + body.charsetName;
            } else {
                if (doOutput) {
                    Log.warn("Fg/HttpClient", "Request body is not null, yet we have params and are doing output.  The params will be added to the url as a query string so that the provided body is preserved. This may not be what you want");
                }
                // A URL that already has a query gets '&': with x?y=1 and param a=1 the result is
                // x?y=1&a=1.
                url += url.contains("?") ? "&" : "?";
                url += request.params.toQueryString();
            }
        }
        requestBuilder.url(url);
        if (request.headers != null) {
            String lastName = "";
            for (Pairs.Pair header : request.headers) {
                // Consecutive headers with one name are all sent, but a name that reappears after
                // a different one replaces its earlier values, since header() overwrites.
                if (!lastName.equals(header.name)) {
                    requestBuilder.header(header.name, header.value);
                } else {
                    requestBuilder.addHeader(header.name, header.value);
                }
                lastName = header.name;
            }
        }
        okhttp3.RequestBody body = null;
        if (doOutput && request.body != null) {
            body = new okhttp3.RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(request.contentType);
                }

                @Override
                public long contentLength() throws IOException {
                    // okhttp3 uses this for the Content-Length header and treats -1 as an unknown
                    // length.
                    return request.body.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    OutputStream outputStream = sink.outputStream();
                    try {
                        ProgressListener ul = request.uploadListener;
                        if (ul == null) {
                            ul = ProgressListener.NONE;
                        }
                        byte[] buffer = new byte[bufferSize];
                        request.body.writeTo(outputStream, buffer, ul);
                    } finally {
                        // Flushing pushes the last buffered bytes into the sink even if writeTo
                        // throws.
                        IO.flushQuietly((Flushable) outputStream);
                    }
                }
            };
        } else if (doOutput) {
            // okhttp3 rejects a POST or PUT without a body, so an empty form body is sent when
            // none is set.
            body = okhttp3.RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        }
        switch (request.method) {
            case POST:
                requestBuilder.post(body);
                break;
            case PUT:
                requestBuilder.put(body);
                break;
            case DELETE:
                requestBuilder.delete(body);
                break;
            default:
                requestBuilder.get();
                break;
        }
        OkHttpClient okHttpClient = RetrofitApiBuilder.getHttpClient();
        // newBuilder shares the connection pool and settings of the common client, changing only
        // the retry flag for this call.
        if (!request.retryable) {
            okHttpClient = okHttpClient.newBuilder().retryOnConnectionFailure(false).build();
        }
        okhttp3.Response okHttpResponse = okHttpClient.newCall(requestBuilder.build()).execute();
        OkHttpResponse response = new OkHttpResponse(okHttpResponse, request);
        if (debug) {
            Log.debug("Fg/HttpClient", response.toString());
        }
        return response;
    }

}
