/*
 * Stand-in for com.google.android.exoplayer.chunk.ChunkSampleSource (ExoPlayer r1, not served).
 * The app names only its listener type; it plays no chunked streams here.
 */
package com.google.android.exoplayer.chunk;

public class ChunkSampleSource {

    public interface EventListener extends BaseChunkSampleSourceEventListener {
    }
}
