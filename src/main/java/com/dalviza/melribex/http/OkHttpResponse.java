/*
 * Adapts an okhttp3 response to the Response interface, reading status code, content type, length,
 * status line and headers once in the constructor. The body is wrapped in a MonitoredInputStream
 * that reports download progress to the request's listener. close or disconnect shuts that stream
 * and the okhttp3 body.
 */
package com.dalviza.melribex.http;

import com.dalviza.melribex.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Headers;
import okhttp3.internal.http.StatusLine;

public class OkHttpResponse implements Response {

    private Request request;
    private okhttp3.Response response;

    private int statusCode = 0;
    private long contentLength = 0;
    private String contentType = null;

    private MonitoredInputStream content;
    private Pairs headers;

    private String statusMessage;

    public OkHttpResponse(okhttp3.Response response, Request request) throws IOException {
        this.response = response;
        this.request = request;
        this.contentType = response.header("Content-Type");
        // okhttp3 gives -1 when the length is unknown, and that value also becomes the progress
        // total.
        this.contentLength = response.body().contentLength();
        this.statusCode = response.code();
        // Case-insensitive, so find("content-type") matches a header sent as Content-Type.
        this.headers = new Pairs(false);
        InputStream inputStream;
        if (response.body() != null) {
            inputStream = response.body().byteStream();
        } else {
            inputStream = new ByteArrayInputStream(new byte[0]);
        }
        ProgressListener progressListener = request.downloadListener;
        if (progressListener == null) {
            progressListener = ProgressListener.NONE;
        }
        if (inputStream != null) {
            MonitoredInputStream stream = new MonitoredInputStream(inputStream, this.contentLength, progressListener);
            stream.streaming = request.streaming;
            this.content = stream;
        }
        // The full status line, e.g. HTTP/1.1 200 OK, not just the reason phrase.
        this.statusMessage = StatusLine.get(response).toString();
        Headers responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            // A header that repeats stays as separate pairs in server order.
            this.headers.add(responseHeaders.name(i), responseHeaders.value(i));
        }
    }

    @Override
    public void close() throws IOException {
        if (content != null) {
            // Closing the monitored stream first sends the final progress report before the body
            // is released.
            content.close();
        }
        if (response != null) {
            response.body().close();
        }
    }

    @Override
    public final void disconnect() {
        try {
            close();
        } catch (IOException e) {
            // Swallowing the error lets closeResponses go on to disconnect the remaining
            // responses.
            Log.w("Fg/OkHttpResponse", "Error closing quietly, ignoring", e);
        }
    }

    @Override
    public final String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public final boolean isSuccessful() {
        // okhttp3 judges this from the code: true for 200 to 299.
        return response.isSuccessful();
    }

    @Override
    public final int getStatusCode() {
        return statusCode;
    }

    @Override
    public final long getContentLength() {
        return contentLength;
    }

    @Override
    public final InputStream getContent() {
        return content;
    }

    @Override
    public final Pairs getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        // Uses the request okhttp3 actually sent, so the URL shows any https upgrade and any query
        // string added by HttpClient.
        String requestMethod = response.request().method();
        String url = response.request().url().toString();
        StringBuilder b = new StringBuilder();
        b.append(requestMethod).append(" ").append(url).append("\n\n");
        b.append("Response code: ").append(statusCode).append("\n");
        b.append(statusMessage).append("\n");
        for (Pairs.Pair pair : headers) {
            b.append(pair.name).append(": ").append(pair.value).append("\n");
        }
        b.append("\n");
        return b.toString();
    }

}
