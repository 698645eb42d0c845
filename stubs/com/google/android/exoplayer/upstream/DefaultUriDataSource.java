/*
 * Stand-in for com.google.android.exoplayer.upstream.DefaultUriDataSource (ExoPlayer r1, not
 * served): reads file, "asset:///", content and http(s) uris, sending the user agent on HTTP,
 * and reports its transfers to a TransferListener.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource implements DataSource {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private final TransferListener listener;
    private final String userAgent;
    private final boolean allowCrossProtocolRedirects;

    private InputStream input;
    private HttpURLConnection connection;
    private long bytesRemaining;
    private boolean opened;

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this(context, listener, userAgent, false);
    }

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent,
            boolean allowCrossProtocolRedirects) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.userAgent = userAgent;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        long length = -1;
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            if (path != null && path.startsWith(ASSET_PREFIX)) {
                input = context.getAssets().open(path.substring(ASSET_PREFIX.length()));
            } else {
                File file = new File(path);
                input = new FileInputStream(file);
                length = file.length() - dataSpec.position;
            }
        } else if ("asset".equals(scheme)) {
            String path = uri.getPath();
            input = context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
        } else if ("content".equals(scheme)) {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                throw new IOException("cannot open " + uri);
            }
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            connection = openHttp(new URL(uri.toString()), dataSpec, 0);
            input = connection.getInputStream();
            long contentLength = connection.getContentLengthLong();
            length = contentLength;
        } else {
            // ExoPlayer's DefaultUriDataSource hands any other scheme to its HTTP source; this
            // stub throws instead.
            throw new IOException("unsupported uri " + uri);
        }
        // ExoPlayer's HTTP source skips to the requested position itself when a server answers a
        // range request with 200 instead of 206. Here HTTP input is never skipped, so such a reply
        // is read from its first byte.
        if (connection == null && dataSpec.position > 0) {
            long skipped = 0;
            while (skipped < dataSpec.position) {
                long n = input.skip(dataSpec.position - skipped);
                if (n <= 0) {
                    throw new IOException("position beyond the end of " + uri);
                }
                skipped += n;
            }
        }
        if (dataSpec.length >= 0) {
            length = length < 0 ? dataSpec.length : Math.min(length, dataSpec.length);
        }
        bytesRemaining = length;
        opened = true;
        if (listener != null) {
            listener.onTransferStart();
        }
        return length;
    }

    private HttpURLConnection openHttp(URL url, DataSpec dataSpec, int redirects) throws IOException {
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setInstanceFollowRedirects(false);
        http.setConnectTimeout(8000);
        http.setReadTimeout(8000);
        if (userAgent != null) {
            http.setRequestProperty("User-Agent", userAgent);
        }
        if (dataSpec.position > 0 || dataSpec.length >= 0) {
            String range = "bytes=" + dataSpec.position + "-"
                    + (dataSpec.length >= 0 ? String.valueOf(dataSpec.position + dataSpec.length - 1) : "");
            http.setRequestProperty("Range", range);
        }
        int code = http.getResponseCode();
        if (code >= 300 && code <= 308 && code != 304) {
            String location = http.getHeaderField("Location");
            http.disconnect();
            if (location == null || redirects >= 20) {
                throw new IOException("bad redirect from " + url);
            }
            URL next = new URL(url, location);
            if (!allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                throw new IOException("cross-protocol redirect from " + url);
            }
            return openHttp(next, dataSpec, redirects + 1);
        }
        if (code < 200 || code > 299) {
            http.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return http;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (bytesRemaining == 0) {
            return -1;
        }
        int toRead = bytesRemaining < 0 ? readLength : (int) Math.min(readLength, bytesRemaining);
        int read = input.read(buffer, offset, toRead);
        if (read > 0) {
            if (bytesRemaining > 0) {
                bytesRemaining -= read;
            }
            if (listener != null) {
                listener.onBytesTransferred(read);
            }
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (input != null) {
                input.close();
            }
        } finally {
            input = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if (opened) {
                opened = false;
                if (listener != null) {
                    listener.onTransferEnd();
                }
            }
        }
    }
}
