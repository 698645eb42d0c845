/*
 * A shared, stateless Function that maps a User to its id; callers get the one instance from
 * lambdaFactory$.
 */
package com.dalviza.melribex.metrics.events.music;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;

public final class MusicAttributionConversionEvent$$Lambda$1 implements Function {
    private static final MusicAttributionConversionEvent$$Lambda$1 instance = new MusicAttributionConversionEvent$$Lambda$1();

    private MusicAttributionConversionEvent$$Lambda$1() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object user) {
        // Throws ClassCastException if given anything but a User.
        return ((User) user).getId();
    }
}
