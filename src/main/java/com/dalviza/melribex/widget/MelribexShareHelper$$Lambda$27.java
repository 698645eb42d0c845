/*
 * Maps a User to the result of getId(). It captures no state, so create() always returns one
 * shared instance, and a null input throws NullPointerException.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;

final class MelribexShareHelper$$Lambda$27 implements Function {
    private static final MelribexShareHelper$$Lambda$27 instance = new MelribexShareHelper$$Lambda$27();

    private MelribexShareHelper$$Lambda$27() {
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object user) {
        return ((User) user).getId();
    }
}
