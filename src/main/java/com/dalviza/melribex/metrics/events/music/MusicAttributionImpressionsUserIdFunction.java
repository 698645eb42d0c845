/*
 * One shared, stateless Function from a User to its id; the private constructor means callers
 * reach it only through getInstance.
 */
package com.dalviza.melribex.metrics.events.music;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;

public final class MusicAttributionImpressionsUserIdFunction implements Function {
    private static final MusicAttributionImpressionsUserIdFunction INSTANCE = new MusicAttributionImpressionsUserIdFunction();
    private MusicAttributionImpressionsUserIdFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object user) {
        // The raw Object argument is cast, so anything but a User throws ClassCastException.
        return ((User) user).getId();
    }
}
