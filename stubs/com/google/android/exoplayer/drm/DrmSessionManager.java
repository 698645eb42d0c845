/*
 * Stand-in for com.google.android.exoplayer.drm.DrmSessionManager (ExoPlayer r1, not served). No
 * protected content is played here, so the callers only ever pass null for it.
 */
package com.google.android.exoplayer.drm;

public interface DrmSessionManager {
}
