/*
 * Stand-in for com.google.android.exoplayer.dash.DashChunkSource (ExoPlayer r1, not served). The
 * app names only its listener type, which no DASH stream ever calls here.
 */
package com.google.android.exoplayer.dash;

public class DashChunkSource {

    public interface EventListener {
    }
}
