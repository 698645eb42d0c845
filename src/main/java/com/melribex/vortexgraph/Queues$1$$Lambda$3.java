/*
 * Captures an owner and an item as an InterruptibleCallable; call() forwards both to
 * Queues$1.access$4200 and returns its result.
 */
package com.melribex.vortexgraph;

final class Queues$1$$Lambda$3 implements Queues.InterruptibleCallable {
    private final Queues$1 arg$1;
    private final Object arg$2;

    private Queues$1$$Lambda$3(final Queues$1 arg$1, final Object arg$2) {
        this.arg$1 = arg$1;
        this.arg$2 = arg$2;
    }
    
    /**
     * The only way to build one, since the constructor is private.
     */
    public static Queues.InterruptibleCallable create(final Queues$1 owner, final Object item) {
        return new Queues$1$$Lambda$3(owner, item);
    }
    
    @Override
    public final Object call() {
        return Queues$1.access$4200(this.arg$1, this.arg$2);
    }
}
