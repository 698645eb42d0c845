/*
 * Maps each User to its getId() value. It holds nothing, so one static instance serves every
 * create(), and a null user throws NullPointerException.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;

final class MelribexShareHelper$$Lambda$28 implements Function {
    private static final MelribexShareHelper$$Lambda$28 instance = new MelribexShareHelper$$Lambda$28();

    private MelribexShareHelper$$Lambda$28() {
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object user) {
        return ((User) user).getId();
    }
}
