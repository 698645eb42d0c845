/*
 * Base type for the units Engine runs, each on its own worker thread. Its state is two flags.
 * onStop() sets stopRequested, which subclasses poll to begin shutting down. onDestroy() sets
 * stopped, which ends Engine's onProcess() loop; any later onProcess() throws AssertionError.
 */
package com.melribex.vortexgraph;

import android.support.annotation.CallSuper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lifecycle: onStart() once, then onProcess() repeatedly, onStop() to request a stop, and
 * onDestroy() to finish. Overrides must call super.
 */
public abstract class Node {
    private final boolean alive;
    public Engine engine;
    public AtomicBoolean stopRequested = new AtomicBoolean(false);
    public AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Computed during construction, before subclass constructors run, so getNodeName() must not
     * depend on subclass fields.
     */
    public String tag = "FG/" + getNodeName();

    public Node() {
        this.alive = true;
    }

    @CallSuper
    public void onStart() {
        Log.i(tag, "onStart()");
        Thread.currentThread().setName(getNodeName());
    }

    @CallSuper
    public void onProcess() {
        if(stopped.get()) {
            throw new AssertionError("onProcess() called after node stopped");
        }
    }

    @CallSuper
    public void onStop() {
        stopRequested.set(true);
    }

    @CallSuper
    public void onDestroy() {
        stopped.set(true);
    }

    public abstract String getNodeName();
}
