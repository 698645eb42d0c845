/*
 * Stand-in for com.google.android.exoplayer.upstream.cache.Cache (ExoPlayer r1, not served). The
 * app only declares a field of this type and never sets it; no member is used.
 */
package com.google.android.exoplayer.upstream.cache;

public interface Cache {
}
