package com.dalviza.melribex.metrics;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.rx.Lambdas;

/**
 * A singleton predicate that passes tracking globals only when they are not null, based on
 * Lambdas.isNotNull.
 */
public final class NotNullGlobalsPredicate implements Predicate<TrackingGlobals> {

    private static final NotNullGlobalsPredicate INSTANCE = new NotNullGlobalsPredicate();

    private NotNullGlobalsPredicate() {}

    public static Predicate<TrackingGlobals> get() {
        return INSTANCE;
    }

    @Override
    public final boolean test(final TrackingGlobals trackingGlobals) {
        return Lambdas.isNotNull(trackingGlobals);
    }
}
