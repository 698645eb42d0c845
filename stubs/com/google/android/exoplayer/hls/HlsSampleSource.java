/*
 * Stand-in for com.google.android.exoplayer.hls.HlsSampleSource (ExoPlayer r1, not served). The
 * app names only its listener type; it plays no HLS streams here.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.BaseChunkSampleSourceEventListener;

public class HlsSampleSource {

    public interface EventListener extends BaseChunkSampleSourceEventListener {
    }
}
