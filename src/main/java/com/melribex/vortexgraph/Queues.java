/*
 * Creates LinkedBlockingQueue instances, unbounded or capped at maxSize, for Engine's queue
 * adders, and declares a callable type whose call() may throw InterruptedException.
 */
package com.melribex.vortexgraph;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Queues {
    public static <T> BlockingQueue<T> newUnboundedQueue() {
        return new LinkedBlockingQueue<>();
    }

    public static <T> BlockingQueue<T> newBoundedQueue(int maxSize) {
        return new LinkedBlockingQueue<>(maxSize);
    }

    interface InterruptibleCallable<R> {
        R call() throws InterruptedException;
    }
}
