/*
 * Stand-in for com.ralvotix.proxyserver.util.Util of the vendor video proxy (no source or artifact
 * here): the HTTP and I/O helpers of the proxy, which answers the player with the headers of the
 * video's response (or of the cached copy) and streams the body.
 */
package com.ralvotix.proxyserver.util;

import com.ralvotix.proxyserver.db.VideoHttpHeaderInfo;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Response;

public final class Util {
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private Util() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * Flushes what was written to the player, then closes the socket.
     */
    public static void closeSocket(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            if (!socket.isClosed() && !socket.isOutputShutdown()) {
                socket.shutdownOutput();
            }
        } catch (IOException | RuntimeException ignored) {
            // the player went away
        }
        closeQuietly(socket);
    }

    /**
     * The non-empty values as a list, or null when there are none.
     */
    public static List<String> toList(String... values) {
        if (values == null) {
            return null;
        }
        List<String> list = new ArrayList<>(values.length);
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                list.add(value);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Response headers for a video served from the cache, from byte offset on: 200 for the whole
     * video, 206 with a Content-Range otherwise.
     */
    public static String headerFromInfo(VideoHttpHeaderInfo info, int offset) {
        StringBuilder sb = new StringBuilder();
        int length = info.contentLength;
        if (offset > 0) {
            sb.append("HTTP/1.1 206 Partial Content\r\n");
            sb.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
        } else {
            sb.append("HTTP/1.1 200 OK\r\n");
        }
        sb.append("Content-Type: ").append(info.mime).append("\r\n");
        sb.append("Content-Length: ").append(Math.max(0, length - Math.max(0, offset))).append("\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        sb.append("Connection: close\r\n\r\n");
        return sb.toString();
    }

    /**
     * The status line and headers of the response as the player gets them, or "" for no response.
     * The body is passed on already decoded, so the transfer headers are left out.
     */
    public static String headerFromResponse(Response response) {
        if (response == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(response.code()).append(' ')
                .append(response.message() == null || response.message().isEmpty() ? "OK" : response.message()).append("\r\n");
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            if ("Transfer-Encoding".equalsIgnoreCase(name) || "Connection".equalsIgnoreCase(name)
                    || "Keep-Alive".equalsIgnoreCase(name) || "Content-Encoding".equalsIgnoreCase(name)) {
                continue;
            }
            sb.append(name).append(": ").append(headers.value(i)).append("\r\n");
        }
        sb.append("Connection: close\r\n\r\n");
        return sb.toString();
    }

    /**
     * The full length of the video: the total of a 206 response's Content-Range, else the
     * Content-Length; -1 when unknown.
     */
    public static int getContentLength(Response response) {
        if (response == null) {
            return -1;
        }
        String range = response.header("Content-Range", null);
        if (response.code() == 206 && range != null) {
            int slash = range.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Integer.parseInt(range.substring(slash + 1).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        String length = response.header("Content-Length", null);
        if (length != null) {
            try {
                return Integer.parseInt(length.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Video and audio types, and the generic binary type some servers use for them.
     */
    public static boolean isValidMime(String mime) {
        if (mime == null) {
            return false;
        }
        String type = mime.toLowerCase(Locale.US);
        return type.startsWith("video/") || type.startsWith("audio/") || type.startsWith("application/octet-stream");
    }

    public static boolean isValidMimeType(String mime) {
        return isValidMime(mime);
    }

    public static boolean isValidResponse(Response response) {
        return response != null && isValidMime(response.header("Content-Type", null));
    }

    /**
     * The Range header for bytes offset up to (not including) rangeEnd, or up to the end when
     * rangeEnd is not positive; null when the whole video is asked for.
     */
    public static String buildRange(int offset, int rangeEnd) {
        if (offset <= 0 && rangeEnd <= 0) {
            return null;
        }
        return "bytes=" + Math.max(0, offset) + "-" + (rangeEnd > 0 ? String.valueOf(rangeEnd - 1) : "");
    }

    /**
     * The Range header to resume a download at start, up to length bytes in all (the end when
     * length is not positive); null when nothing was downloaded yet and all is wanted.
     */
    public static String buildRangeHeader(int start, int length) {
        return buildRange(start, length);
    }
}
