package com.dalviza.melribex.notifications;

import android.content.Context;
import android.content.Intent;

/**
 * Invoked from {@link NotificationInteractionService} to handle an interaction with a notification.
 */
public interface NotificationInteractionHandler {
    /**
     * Gets the application context; anything thrown is caught and logged by the service.
     */
    void handle(Context context, Intent intent);
}
