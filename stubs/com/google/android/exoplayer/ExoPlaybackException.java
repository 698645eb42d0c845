/*
 * Stand-in for com.google.android.exoplayer.ExoPlaybackException (ExoPlayer r1, not served): an
 * error that stops playback.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
