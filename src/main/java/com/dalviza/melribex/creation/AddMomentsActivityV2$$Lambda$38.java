package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Each factory call binds a new instance to one activity. A value that is not a CreationMelribex
 * throws ClassCastException before the handler runs.
 */
final class AddMomentsActivityV2$$Lambda$38 implements Consumer {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$38(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Consumer lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$38(addMomentsActivityV2);
    }

    @Override
    public final void accept(Object obj) {
        AddMomentsActivityV2.lambda$moveToVideoTrimming$36(this.activity, (CreationMelribex) obj);
    }
}
