/*
 * Callable that returns the result of access$4400 on the captured MelribexDetailActivityV2 each
 * time call() runs.
 */
package com.dalviza.melribex.feed.v2;

import java.util.concurrent.Callable;

final class MelribexDetailActivityV2$$Lambda$7 implements Callable {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$7(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Callable lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$7(melribexDetailActivityV2);
    }

    @Override
    public final Object call() {
        // The value is returned as an uncast Object, so its type is decided by access$4400 alone.
        return MelribexDetailActivityV2.access$4400(this.arg$1);
    }
}
