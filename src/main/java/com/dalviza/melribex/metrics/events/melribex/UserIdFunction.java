/*
 * Stateless singleton Function mapping a User to its ID, so stream code can share one instance;
 * apply throws NullPointerException on a null user.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;

public final class UserIdFunction implements Function<User, String> {

    private static final UserIdFunction INSTANCE = new UserIdFunction();

    private UserIdFunction() { }

    public static Function<User, String> getInstance() {
        return INSTANCE;
    }

    @Override
    public String apply(User user) {
        return user.getId();
    }
}
