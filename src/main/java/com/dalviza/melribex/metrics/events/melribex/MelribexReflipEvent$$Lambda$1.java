/*
 * Holds one shared Function that casts its argument to User and returns that user's id; get$Lambda
 * always returns this same instance.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;


/** Maps a user to its id. */
public final class MelribexReflipEvent$$Lambda$1 implements Function {
    private static final MelribexReflipEvent$$Lambda$1 instance = new MelribexReflipEvent$$Lambda$1();

    private MelribexReflipEvent$$Lambda$1() {
    }

    public static Function get$Lambda() {
        return instance;
    }

    @Override
    public final Object apply(Object user) {
        // An argument that is not a User throws ClassCastException.
        return ((User) user).getId();
    }
}
