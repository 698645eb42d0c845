/*
 * Singleton function that maps a push payload to its openUrl field, for use in stream mapping
 * chains.
 */
package com.dalviza.melribex.notifications;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.notifications.BytedanceData.PushData;

public final class BytedancePushNotificationHandler$$Lambda$2 implements Function {
    private static final BytedancePushNotificationHandler$$Lambda$2 INSTANCE = new BytedancePushNotificationHandler$$Lambda$2();

    private BytedancePushNotificationHandler$$Lambda$2() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object pushData) {
        // Null input throws NullPointerException on the field read, and a non-PushData argument
        // throws ClassCastException.
        return ((PushData) pushData).openUrl;
    }
}
