/*
 * Runs notification interactions on the IntentService worker thread. createIntent stores a handler
 * class as an extra, and onHandleIntent reads it back, creates a fresh handler through its
 * no-argument constructor and passes it the application context with the same intent. A failure at
 * any of these steps is logged and ends the call.
 */
package com.dalviza.melribex.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.util.ActivityConstants;

public class NotificationInteractionService extends IntentService {
    private static final String TAG = "FG/NotificationInteractionService";
    public static final String HANDLER_CLASS_EXTRA = ActivityConstants.extraName("HANDLER_CLASS");

    public static Intent createIntent(Context context, Class<? extends NotificationInteractionHandler> handlerClass) {
        return new Intent(context, NotificationInteractionService.class)
                .putExtra(HANDLER_CLASS_EXTRA, handlerClass);
    }

    public NotificationInteractionService() {
        super("NotificationInteractionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        Class<? extends NotificationInteractionHandler> handlerClass;
        try {
            // The cast is unchecked: an extra that is not a Class fails here, but a class that is
            // not a handler fails only at the assignment from newInstance below.
            handlerClass =
                    (Class<? extends NotificationInteractionHandler>) intent.getSerializableExtra(HANDLER_CLASS_EXTRA);
        } catch (Throwable t) {
            Log.error(TAG, "Error loading handler class", t);
            return;
        }

        NotificationInteractionHandler handler;
        try {
            // A missing extra leaves handlerClass null, so the resulting NullPointerException is
            // caught here. newInstance also needs an accessible no-argument constructor.
            handler = handlerClass.newInstance();
        } catch (Throwable t) {
            Log.error(TAG, "Error instantiating handler class", t);
            return;
        }

        try {
            handler.handle(getApplicationContext(), intent);
        } catch (Throwable t) {
            Log.error(TAG, "Error invoking handler", t);
        }
    }

}
