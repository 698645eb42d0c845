package com.dalviza.melribex.notifications;

import android.support.v4.app.NotificationCompat;

/**
 * How a notification shows besides its content. Each option is set at once on the helper's
 * builder, and each method returns this, so a chain can be assigned back to the helper.
 */
public final class DisplayOptions {

    private final NotificationsHelper helper;

    DisplayOptions(NotificationsHelper helper) {
        this.helper = helper;
    }

    /**
     * Shows the notification as a heads-up banner (high priority; the sound and vibration come
     * from the helper's defaults).
     */
    public final DisplayOptions withHeadsUp() {
        helper.builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        return this;
    }

    /**
     * Keeps the notification at the top of the list. Its time is set in the future for that, so
     * the time is not shown.
     */
    public final DisplayOptions withKeepTop() {
        helper.builder.setPriority(NotificationCompat.PRIORITY_MAX).setShowWhen(false);
        return this;
    }
}
