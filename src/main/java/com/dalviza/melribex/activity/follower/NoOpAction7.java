/*
 * Discards whatever call receives, so it can go wherever an Action1 is required.
 */
package com.dalviza.melribex.activity.follower;

import rx.functions.Action1;

/**
 * A singleton "do nothing" Action1.
 */
final class NoOpAction7 implements Action1 {
    private static final NoOpAction7 INSTANCE = new NoOpAction7();

    /**
     * Holds no state, so the single INSTANCE serves every caller.
     */
    private NoOpAction7() {}

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public final void call(Object obj) {}
}
