/*
 * Node that polls one engine queue on each onProcess() and passes non-null messages to
 * processInput(). Once a stop is requested, it instead acknowledges the stop to the engine and
 * keeps clearing its queue until onDestroy() marks it stopped. Its offerToQueue() forwards output
 * to other queues until a stop is requested.
 */
package com.melribex.vortexgraph;

import android.support.annotation.CallSuper;

public abstract class QueueProcessorNode<Input> extends Node {
    private final int queueId;

    public QueueProcessorNode(int queueId) {
        super();
        this.queueId = queueId;
    }

    @Override
    public final void onProcess() {
        super.onProcess();
        if(stopRequested.get()) {
            engine.acknowledgeStop(this);
            // Keeps emptying the queue, which frees space in a bounded one, until the engine's
            // onDestroy() sets stopped.
            while(!stopped.get()) {
                engine.clearQueue(queueId);
            }
        } else {
            TraceUtil.beginTrace("pollInput/" + getNodeName());
            // Returns null after the poll timeout, so the loop comes back and rechecks
            // stopRequested.
            Message message = engine.poll(queueId);
            TraceUtil.endTrace();
            if (message != null) {
                try {
                    TraceUtil.beginTrace("processInput/" + getNodeName());
                    //noinspection unchecked
                    processInput((Input) message);
                    TraceUtil.endTrace();
                } catch (ClassCastException e) {
                    TraceUtil.endTrace();
                    // Inputs of an unexpected type are skipped.
                }
            }
        }
    }

    protected abstract void processInput(Input input);

    @Override
    @CallSuper
    public void onStop() {
        super.onStop();
        // Lets a node waiting in poll() return sooner. The message is dropped if the queue is
        // full.
        engine.enqueue(queueId, new Message(Message.STOP));
    }

    /**
     * Returns false without offering once a stop is requested. It closes the processInput trace
     * section around the offer and reopens one afterwards, so the endTrace() in onProcess() still
     * has a section to close.
     */
    public final <T> boolean offerToQueue(int queueId, T queueInput) {
        boolean offer;
        if (stopRequested.get()) {
            offer = false;
        } else {
            TraceUtil.endTrace();
            TraceUtil.beginTrace("offer/" + getNodeName());
            offer = engine.offerToQueue(queueId, queueInput);
            TraceUtil.endTrace();
            TraceUtil.beginTrace("processInputAfterOffer/" + getNodeName());
        }
        return offer;
    }
}
