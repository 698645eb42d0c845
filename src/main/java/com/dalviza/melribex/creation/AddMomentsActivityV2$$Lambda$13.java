package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bound to one AtomicBoolean fixed at creation; every CreationMelribex accepted goes to
 * access$5200 with that same flag, so the flag's state is shared across calls.
 */
final /* synthetic */ class AddMomentsActivityV2$$Lambda$13 implements Consumer {
    private final AddMomentsActivityV2 arg$1;
    private final AtomicBoolean arg$2;

    private AddMomentsActivityV2$$Lambda$13(AddMomentsActivityV2 addMomentsActivityV2, AtomicBoolean atomicBoolean) {
        this.arg$1 = addMomentsActivityV2;
        this.arg$2 = atomicBoolean;
    }

    public static Consumer lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2, AtomicBoolean atomicBoolean) {
        return new AddMomentsActivityV2$$Lambda$13(addMomentsActivityV2, atomicBoolean);
    }

    @Override
    public void accept(Object obj) {
        AddMomentsActivityV2.access$5200(this.arg$1, this.arg$2, (CreationMelribex) obj);
    }
}
