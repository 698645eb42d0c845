/*
 * Stand-in for com.google.android.exoplayer.upstream.Allocator (ExoPlayer r1, not served): hands
 * out fixed-size segments of memory for buffering media.
 */
package com.google.android.exoplayer.upstream;

public interface Allocator {
    Allocation allocate();

    void release(Allocation allocation);

    int getTotalBytesAllocated();

    int getIndividualAllocationLength();
}
