/*
 * Supplier whose get() builds a new IllegalArgumentException that names the int in arg$1 as the
 * missing queue id.
 */
package com.melribex.vortexgraph;

import com.annimon.stream.function.Supplier;

final class Engine$$Lambda$7 implements Supplier {
    private int arg$1;

    @Override
    public final Object get() {
        return new IllegalArgumentException("Queue not found: " + this.arg$1);
    }
}
