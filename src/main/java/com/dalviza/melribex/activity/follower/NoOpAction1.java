/*
 * Discards each value; toggleFollow subscribes it to drop the returned user.
 */
package com.dalviza.melribex.activity.follower;

import rx.functions.Action1;

/**
 * A singleton "do nothing" Action1.
 */
final class NoOpAction1 implements Action1 {
    private static final NoOpAction1 INSTANCE = new NoOpAction1();

    /**
     * The private constructor leaves INSTANCE as the only object.
     */
    private NoOpAction1() {}

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public final void call(Object obj) {}
}
