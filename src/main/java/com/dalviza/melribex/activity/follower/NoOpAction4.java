/*
 * Discards whatever call receives, so it can go wherever an Action1 is required.
 */
package com.dalviza.melribex.activity.follower;

import rx.functions.Action1;

/**
 * A singleton "do nothing" Action1.
 */
final class NoOpAction4 implements Action1 {
    private static final NoOpAction4 INSTANCE = new NoOpAction4();

    /**
     * Holds no state, so the single INSTANCE serves every caller.
     */
    private NoOpAction4() {}

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public final void call(Object obj) {}
}
