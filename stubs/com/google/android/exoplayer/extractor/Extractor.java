/*
 * Stand-in for com.google.android.exoplayer.extractor.Extractor (ExoPlayer r1, not served): reads
 * a media container. This stand-in reads only what playback without decoding needs: the
 * container's tracks and their formats, from the start of the stream.
 */
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.io.InputStream;

public interface Extractor {
    /**
     * The formats of the tracks in the stream, or null when the stream is not in this
     * extractor's container format. streamLength is -1 when not known.
     */
    MediaFormat[] readTrackFormats(InputStream input, long streamLength) throws IOException;
}
