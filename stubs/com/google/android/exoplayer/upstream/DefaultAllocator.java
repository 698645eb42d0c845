/*
 * Stand-in for com.google.android.exoplayer.upstream.DefaultAllocator (ExoPlayer r1, not served):
 * an Allocator that keeps released segments for reuse.
 */
package com.google.android.exoplayer.upstream;

import java.util.ArrayDeque;

public final class DefaultAllocator implements Allocator {
    /** 64 KiB segments unless told otherwise. */
    public static final int DEFAULT_INDIVIDUAL_ALLOCATION_LENGTH = 64 * 1024;

    private final int individualAllocationSize;
    private final ArrayDeque<Allocation> available = new ArrayDeque<>();
    private int allocatedCount;

    public DefaultAllocator() {
        this(DEFAULT_INDIVIDUAL_ALLOCATION_LENGTH);
    }

    public DefaultAllocator(int individualAllocationSize) {
        if (individualAllocationSize <= 0) {
            throw new IllegalArgumentException("allocation size must be positive");
        }
        this.individualAllocationSize = individualAllocationSize;
    }

    @Override
    public synchronized Allocation allocate() {
        allocatedCount++;
        Allocation allocation = available.pollFirst();
        return allocation != null ? allocation : new Allocation(new byte[individualAllocationSize], 0);
    }

    @Override
    public synchronized void release(Allocation allocation) {
        // Looser than ExoPlayer's DefaultAllocator, which accepts only arrays of exactly the
        // segment size: here any array with at least that many bytes after the offset passes.
        if (allocation.data.length - allocation.offset < individualAllocationSize) {
            throw new IllegalArgumentException("not an allocation of this allocator");
        }
        allocatedCount--;
        available.addFirst(allocation);
        notifyAll();
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return allocatedCount * individualAllocationSize;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
