/*
 * Stand-in for com.google.android.exoplayer.upstream.DataSpec (ExoPlayer r1, not served): which
 * bytes of which uri to read.
 */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    /** How many bytes to read, or -1 (C.LENGTH_UNBOUNDED) for all that follow. */
    public final long length;

    public DataSpec(Uri uri) {
        this(uri, 0, -1);
    }

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
