/*
 * Stand-in for com.google.android.exoplayer.SampleSource (ExoPlayer r1, not served): a source of
 * tracks that renderers register with. A renderer gets a reader, prepares it, and reads the
 * number and formats of the tracks, their duration and how far they are buffered.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

    SampleSourceReader register();

    interface SampleSourceReader {
        boolean prepare(long positionUs);

        int getTrackCount();

        MediaFormat getFormat(int track);

        void enable(int track, long positionUs);

        void disable(int track);

        void seekToUs(long positionUs);

        long getBufferedPositionUs();

        void maybeThrowError() throws IOException;

        void release();
    }
}
