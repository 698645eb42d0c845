/*
 * Stand-in for com.google.android.exoplayer.util.MimeTypes (ExoPlayer r1, not served): tells
 * video and audio MIME types apart by their top-level type.
 */
package com.google.android.exoplayer.util;

public final class MimeTypes {

    private MimeTypes() {
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
