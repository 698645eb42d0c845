/*
 * Stand-in for com.ralvotix.proxyserver.db.VideoHttpHeaderInfo of the vendor video proxy (no
 * source or artifact here): what is kept of a video's HTTP response to serve it from the cache.
 */
package com.ralvotix.proxyserver.db;

public class VideoHttpHeaderInfo {
    public final String key;
    public final String mime;
    public final int contentLength;

    public VideoHttpHeaderInfo(String key, String mime, int contentLength) {
        this.key = key;
        this.mime = mime;
        this.contentLength = contentLength;
    }
}
