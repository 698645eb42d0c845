package com.dalviza.melribex.metrics.events.melribex;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.user.User;

/**
 * Stateless singleton mapping a melribex to its creator. apply throws on a null melribex.
 */
public final class CreatedByFunction implements Function<Melribex, User> {

    private static final CreatedByFunction INSTANCE = new CreatedByFunction();

    private CreatedByFunction() { }

    public static Function<Melribex, User> getInstance() {
        return INSTANCE;
    }

    @Override
    public User apply(Melribex melribex) {
        return melribex.getCreatedBy();
    }
}
