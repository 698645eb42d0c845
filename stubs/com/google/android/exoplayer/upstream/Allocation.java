/*
 * Stand-in for com.google.android.exoplayer.upstream.Allocation (ExoPlayer r1, not served): one
 * segment of memory handed out by an Allocator.
 */
package com.google.android.exoplayer.upstream;

public final class Allocation {
    public final byte[] data;
    public final int offset;

    public Allocation(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }
}
