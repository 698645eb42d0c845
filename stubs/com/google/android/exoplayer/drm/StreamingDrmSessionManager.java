/*
 * Stand-in for com.google.android.exoplayer.drm.StreamingDrmSessionManager (ExoPlayer r1, not
 * served). Only its listener type is named by the app, which no DRM session ever calls here.
 */
package com.google.android.exoplayer.drm;

public class StreamingDrmSessionManager {

    public interface EventListener {
    }
}
