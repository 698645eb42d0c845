/*
 * Shared predicate instance for payload streams: test casts the argument to PushData and returns
 * the result of Lambdas.isNotNull on it, keeping no state between calls.
 */
package com.dalviza.melribex.notifications;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.notifications.BytedanceData.PushData;
import com.dalviza.melribex.rx.Lambdas;

public final class BytedancePushNotificationHandler$$Lambda$3 implements Predicate {
    private static final BytedancePushNotificationHandler$$Lambda$3 INSTANCE = new BytedancePushNotificationHandler$$Lambda$3();

    private BytedancePushNotificationHandler$$Lambda$3() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean test(Object pushData) {
        // A null argument survives the cast and reaches the check, but any object that is not a
        // PushData throws ClassCastException.
        return Lambdas.isNotNull((PushData) pushData);
    }
}
