/*
 * Unchecked exception that Engine uses to wrap InterruptedException from queue waits, start() and
 * stop(), keeping the cause.
 */
package com.melribex.vortexgraph;

public class VortexGraphException extends RuntimeException {
    public VortexGraphException() {
    }

    public VortexGraphException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public VortexGraphException(Throwable throwable) {
        super(throwable);
    }
}
