/*
 * Shared function instance that extracts the openUrl field from a push payload when applied inside
 * a stream mapping step.
 */
package com.dalviza.melribex.notifications;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.notifications.BytedanceData.PushData;

public final class BytedancePushNotificationHandler$$Lambda$4 implements Function {
    private static final BytedancePushNotificationHandler$$Lambda$4 INSTANCE = new BytedancePushNotificationHandler$$Lambda$4();

    private BytedancePushNotificationHandler$$Lambda$4() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object pushData) {
        // Reading the field fails with NullPointerException on null input, or with
        // ClassCastException on a non-PushData argument.
        return ((PushData) pushData).openUrl;
    }
}
