/*
 * Holds one shared Function, visible only within this package, that casts its argument to User and
 * returns its id; get$Lambda always returns that instance.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;


/** Maps a user to its id. */
final class MelribexStandardViewEvent$$Lambda$1 implements Function {
    private static final MelribexStandardViewEvent$$Lambda$1 instance = new MelribexStandardViewEvent$$Lambda$1();

    private MelribexStandardViewEvent$$Lambda$1() {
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
