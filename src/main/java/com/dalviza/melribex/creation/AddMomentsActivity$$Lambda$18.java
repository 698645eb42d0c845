package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The same AtomicBoolean instance goes to access$5900 for every CreationMelribex, so its value
 * carries across items and is never reset by this consumer.
 */
final /* synthetic */ class AddMomentsActivity$$Lambda$18 implements Consumer {
    private final AddMomentsActivity arg$1;
    private final AtomicBoolean arg$2;

    private AddMomentsActivity$$Lambda$18(AddMomentsActivity addMomentsActivity, AtomicBoolean atomicBoolean) {
        this.arg$1 = addMomentsActivity;
        this.arg$2 = atomicBoolean;
    }

    public static Consumer lambdaFactory$(AddMomentsActivity addMomentsActivity, AtomicBoolean atomicBoolean) {
        return new AddMomentsActivity$$Lambda$18(addMomentsActivity, atomicBoolean);
    }

    @Override
    public void accept(Object obj) {
        AddMomentsActivity.access$5900(this.arg$1, this.arg$2, (CreationMelribex) obj);
    }
}
