/*
 * Stand-in for com.google.android.exoplayer.upstream.DataSource (ExoPlayer r1, not served): reads
 * the bytes a DataSpec names.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {
    /** Opens the source; the number of bytes it will give, or -1 when not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
