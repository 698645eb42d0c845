package com.dalviza.melribex;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalviza.melribex.service.LocalNotificationManager;
import com.dalviza.melribex.util.StringUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message. {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 * <p/>
 * The {@code IntentService} superclass gives us a simple structure for doing this. We implement {@code onHandleIntent()} which runs on a background thread and performs the work we want, but is on a thread we don't have to worry
 * about creating because the system already does it for us. It also controls the service's lifecycle, so it will terminate when it has finished handling all the requests it has received.
 */
public class GcmIntentService extends IntentService {

    /**
     * The name passed to the superclass names the worker thread that runs onHandleIntent.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Creates a local notification if one is part of the GCM payload
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // Only messages that carry an "fg_type" key are handled. Every other message falls
            // through to the wake lock release below.
            if (!extras.isEmpty() && extras.containsKey("fg_type")) {
                // "fg_type" arrives as a string and is parsed to choose the payload kind. Only
                // kind 1 is acted on.
                switch (Integer.valueOf(extras.getString("fg_type"))) {
                    // Local notification payload
                    case 1:
                        // Retrieve our data from the remote message
                        Bundle notification = intent.getExtras();
                        // A missing or empty icon URL becomes a null Uri, so the notification is
                        // scheduled without an image.
                        String imageUri = notification.getString("fg_icon_url");

                        // Hand the notification to the local notification manager
                        LocalNotificationManager.scheduleNotification(
                                Integer.valueOf(notification.getString("fg_notification_id")),
                                notification.getString("fg_notification_title"),
                                notification.getString("fg_notification_message"),
                                notification.getString("fg_notification_cta"),
                                Uri.parse(notification.getString("fg_notification_uri", "")),
                                StringUtil.isEmpty(imageUri) ? null : Uri.parse(imageUri)
                        );
                        break;
                    // Unknown payload kinds are ignored but still reach completeWakefulIntent.
                    default:
                        break;
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
