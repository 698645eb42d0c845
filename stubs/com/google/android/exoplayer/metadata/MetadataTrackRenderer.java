/*
 * Stand-in for com.google.android.exoplayer.metadata.MetadataTrackRenderer (ExoPlayer r1, not
 * served). The app names only its renderer-callback type; no metadata track is played here.
 */
package com.google.android.exoplayer.metadata;

public class MetadataTrackRenderer {

    public interface MetadataRenderer<T> {
    }
}
