/*
 * Stateless User-to-id Function kept as a single static instance, which getInstance returns on
 * every call.
 */
package com.dalviza.melribex.metrics.events.music;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;

public final class MusicAttributionTappedUserIdFunction implements Function {
    private static final MusicAttributionTappedUserIdFunction INSTANCE = new MusicAttributionTappedUserIdFunction();
    private MusicAttributionTappedUserIdFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object user) {
        // The cast fails with ClassCastException for any argument that is not a User.
        return ((User) user).getId();
    }
}
