package com.google.android.exoplayer.melribex;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Frame-availability state that is signalled when a new frame arrives.
 */
public class OutputSurface {

    Lock lock;
    AtomicBoolean frameAvailable;
    AtomicBoolean frameReceived;
    /**
     * Signalled under lock whenever a frame arrives. Waiters should hold lock.
     */
    Condition frameAvailableCondition;
}
