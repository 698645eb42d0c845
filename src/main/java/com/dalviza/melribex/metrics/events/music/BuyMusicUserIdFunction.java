/*
 * Maps a User to its id through one shared instance, which getInstance hands out because the
 * constructor is private.
 */
package com.dalviza.melribex.metrics.events.music;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;

public final class BuyMusicUserIdFunction implements Function {
    private static final BuyMusicUserIdFunction INSTANCE = new BuyMusicUserIdFunction();
    private BuyMusicUserIdFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object user) {
        // A non-User argument throws ClassCastException.
        return ((User) user).getId();
    }
}
