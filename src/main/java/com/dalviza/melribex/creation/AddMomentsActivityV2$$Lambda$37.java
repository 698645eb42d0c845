package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Holds no state, so one shared instance serves every caller. A value that is not a
 * CreationMelribex throws ClassCastException in accept.
 */
final class AddMomentsActivityV2$$Lambda$37 implements Consumer {
    private static final AddMomentsActivityV2$$Lambda$37 instance = new AddMomentsActivityV2$$Lambda$37();

    private AddMomentsActivityV2$$Lambda$37() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public final void accept(Object obj) {
        AddMomentsActivityV2.lambda$moveToVideoTrimming$35((CreationMelribex) obj);
    }
}
