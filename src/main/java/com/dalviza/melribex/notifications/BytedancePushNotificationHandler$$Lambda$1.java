/*
 * Singleton predicate over push payloads: each test casts its argument to PushData and returns
 * whatever Lambdas.isNotNull returns for it, so it can filter streams of payloads.
 */
package com.dalviza.melribex.notifications;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.notifications.BytedanceData.PushData;
import com.dalviza.melribex.rx.Lambdas;

public final class BytedancePushNotificationHandler$$Lambda$1 implements Predicate {
    private static final BytedancePushNotificationHandler$$Lambda$1 INSTANCE = new BytedancePushNotificationHandler$$Lambda$1();

    private BytedancePushNotificationHandler$$Lambda$1() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean test(Object pushData) {
        // A non-PushData argument throws ClassCastException here, while null casts fine and
        // reaches the check.
        return Lambdas.isNotNull((PushData) pushData);
    }
}
