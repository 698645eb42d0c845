/*
 * Final ifPresent step of subscribeToMelribex, calling access$4300. That method removes the id
 * through creationApi and then sets currentMelribex to empty, so per-item gates such as Lambda$32
 * drop items until the next non-null emission.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;

/**
 * Discards the melribex with the received id, including its stored files.
 */
final class AbstractCreationActivity$$Lambda$6 implements Consumer {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$6(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Consumer lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$6(abstractCreationActivity);
    }

    @Override
    public final void accept(Object x) {
        AbstractCreationActivity.access$4300(this.arg$1, (String) x);
    }
}
