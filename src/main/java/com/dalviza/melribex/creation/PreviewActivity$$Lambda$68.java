package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.jakewharton.rxrelay.BehaviorRelay;


/**
 * Captures only the relay, not the activity. Each accepted melribex is pushed into the relay and
 * becomes the latest value seen by new subscribers.
 */
final /* synthetic */ class PreviewActivity$$Lambda$68 implements Consumer {
    private final BehaviorRelay arg$1;

    private PreviewActivity$$Lambda$68(BehaviorRelay behaviorRelay) {
        this.arg$1 = behaviorRelay;
    }

    public static Consumer lambdaFactory$(BehaviorRelay behaviorRelay) {
        return new PreviewActivity$$Lambda$68(behaviorRelay);
    }

    @Override
    public final void accept(Object obj) {
        this.arg$1.call((CreationMelribex) obj);
    }
}
