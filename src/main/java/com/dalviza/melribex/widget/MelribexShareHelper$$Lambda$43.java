/*
 * Shared stateless function that maps a User to its username. The input is cast to User, so
 * another type throws ClassCastException and a null input throws NullPointerException.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;


final class MelribexShareHelper$$Lambda$43 implements Function {
    private static final MelribexShareHelper$$Lambda$43 instance = new MelribexShareHelper$$Lambda$43();

    private MelribexShareHelper$$Lambda$43() {
    }

    public static Function $default$instance() {
        return instance;
    }

    @Override
    public final Object apply(Object arg0) {
        return ((User) arg0).getUsername();
    }
}
