/*
 * Captures an owner, an item, a timeout and its unit as an InterruptibleCallable. call() forwards
 * all four to Queues$1.access$4100 and returns its result.
 */
package com.melribex.vortexgraph;

import java.util.concurrent.TimeUnit;

final class Queues$1$$Lambda$2 implements Queues.InterruptibleCallable {
    private final Queues$1 arg$1;
    private final Object arg$2;
    private final long arg$3;
    private final TimeUnit arg$4;

    private Queues$1$$Lambda$2(final Queues$1 arg$1, final Object arg$2, final long arg$3, final TimeUnit arg$4) {
        this.arg$1 = arg$1;
        this.arg$2 = arg$2;
        this.arg$3 = arg$3;
        this.arg$4 = arg$4;
    }
    
    /**
     * The only way to build one, since the constructor is private.
     */
    public static Queues.InterruptibleCallable create(final Queues$1 owner, final Object item, final long timeout, final TimeUnit timeUnit) {
        return new Queues$1$$Lambda$2(owner, item, timeout, timeUnit);
    }
    
    @Override
    public final Object call() {
        return Queues$1.access$4100(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
    }
}
