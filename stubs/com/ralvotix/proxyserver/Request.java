/*
 * Stand-in for com.ralvotix.proxyserver.Request of the vendor video proxy (no source or artifact
 * here): the player's HTTP request to the proxy. Its query, built by buildQuery, carries the video
 * key and the video's URLs; its Range header gives the bytes wanted.
 */
package com.ralvotix.proxyserver;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

class Request {
    private static final int MAX_LINE = 16 * 1024;

    final String key;
    final List<String> urls;
    final Headers headers;
    /** First byte wanted, -1 when no range was asked for. */
    final int rangeStart;
    /** One past the last byte wanted, -1 for up to the end. */
    final int rangeEnd;

    private Request(String key, List<String> urls, Headers headers, int rangeStart, int rangeEnd) {
        this.key = key;
        this.urls = urls;
        this.headers = headers;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    /**
     * The query of the proxy URL for a video: its key and, in order, the URLs to fetch it from.
     */
    static String buildQuery(String originalUrl, String key, List<String> urls) {
        StringBuilder sb = new StringBuilder("key=").append(Uri.encode(key));
        for (String url : urls) {
            sb.append("&url=").append(Uri.encode(url));
        }
        return sb.toString();
    }

    /**
     * Reads the request line and headers (up to the blank line) from the player's socket.
     */
    static Request parse(InputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            throw new RequestException("empty request");
        }
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            throw new RequestException("bad request line");
        }
        Uri uri = Uri.parse("http://127.0.0.1" + parts[1]);
        String key = uri.getQueryParameter("key");
        List<String> urls = new ArrayList<>(uri.getQueryParameters("url"));
        if (key == null || key.isEmpty()) {
            throw new RequestException("no key");
        }
        if (urls.isEmpty()) {
            throw new RequestException("no url");
        }

        Headers.Builder headers = new Headers.Builder();
        int rangeStart = -1;
        int rangeEnd = -1;
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            headers.add(name, value);
            if ("Range".equalsIgnoreCase(name) && value.startsWith("bytes=")) {
                String[] range = value.substring(6).split("-", -1);
                try {
                    if (!range[0].isEmpty()) {
                        rangeStart = Integer.parseInt(range[0].trim());
                    }
                    if (range.length > 1 && !range[1].trim().isEmpty()) {
                        rangeEnd = Integer.parseInt(range[1].trim()) + 1;
                    }
                } catch (NumberFormatException e) {
                    throw new RequestException("bad range " + value);
                }
            }
        }
        return new Request(key, urls, headers.build(), rangeStart, rangeEnd);
    }

    /**
     * One CRLF (or LF) terminated line, without its terminator; null at the end of the stream.
     * Reads byte by byte so nothing after the headers is consumed.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
            if (line.size() > MAX_LINE) {
                throw new RequestException("line too long");
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }
}
