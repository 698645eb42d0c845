/*
 * Turns incoming GCM push intents into system notifications. onHandleIntent runs on the
 * IntentService worker thread and checks that the intent is a regular GCM message. It handles only
 * extras whose fg_type is 1, and logs and drops any other type. For type 1 it first routes the
 * notification URI through the static UriMatcher and adds the direct-message vibration and lights.
 * When there is no data URI or the URI matches no route, it shows a plain notification instead. In
 * every case the finally block hands the intent back to GcmBroadcastReceiver.
 */
package com.dalviza.melribex.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.GcmBroadcastReceiver;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.util.Strings;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

    /**
     * Built once in the static block and shared by every instance. Matching uses only the
     * authority "dm" and the path segments, so the URI's scheme does not affect the result.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("dm", "inbox", 22);
        uriMatcher.addURI("dm", "invites", 23);
        uriMatcher.addURI("dm", "invites/*", 24);
        uriMatcher.addURI("dm", "rooms/create", 25);
        uriMatcher.addURI("dm", "rooms/*", 26);
    }

    public GcmIntentService() {
        // The name is given to the worker thread, which handles queued intents one at a time.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

            String messageType = gcm.getMessageType(intent);
            // Send errors, deleted-message notices and other GCM message types fail this check and
            // reach the else branch.
            boolean result = GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType);

            if (result) {
                String fg_type_str = extras.getString("fg_type", "-1");
                // A missing fg_type becomes -1 and falls to the default case. A non-numeric value
                // throws NumberFormatException out of the try, but the finally block still runs.
                int fg_type = Integer.valueOf(fg_type_str);
                switch (fg_type) {
                    case 1:
                        boolean success = false;
                        // Only an intent that carries a data URI takes the routed path. Without
                        // one, success stays false and the fallback below builds the notification.
                        if (intent != null && intent.getData() != null) {
                            Context context = MelribexApplication.getAppContext();
                            Bundle data = intent.getExtras();
                            // The id is trimmed, parsed and kept only if positive, so " 42 " gives
                            // 42, while "0", a blank value or an absent value gives -1. A
                            // non-numeric id throws.
                            int notificationId = Optional.ofNullable(data.getString("fg_notification_id"))
                                    .map(Strings::trimToNull).map(Integer::valueOf).filter(x -> x > 0).orElse(-1);
                            Uri contentUri = Optional.ofNullable(data.getString("fg_notification_uri")).map(Strings::trimToNull).map(Uri::parse).orElse(null);

                            // NO_MATCH means the URI did not match. Such URIs skip this
                            // block and go to the fallback.
                            int contentUriType = contentUri == null ? UriMatcher.NO_MATCH : uriMatcher.match(contentUri);
                            if (contentUriType != UriMatcher.NO_MATCH) {
                                Uri largeIconUri = Optional.ofNullable(data.getString("fg_icon_url")).map(Strings::trimToNull).map(Uri::parse).orElse(null);
                                NotificationsHelper helper = new NotificationsHelper(context).applyDefaults()
                                        .setLargeIconFromUri(largeIconUri)
                                        .setTitle(data.getString("fg_notification_title"))
                                        .setText(data.getString("fg_notification_message"));

                                // Every matched route currently gets both direct-message options: the long vibration and
                                // the alternate LED pattern.
                                // The separate cases keep the routes apart.
                                switch (contentUriType) {
                                    case 22: // "dm/inbox"
                                    case 23: // "dm/invites"
                                    case 24: // "dm/invites/*"
                                    case 25: // "dm/rooms/create"
                                    case 26: // "dm/rooms/*"
                                        helper = helper.setVibrate(NotificationsHelper.LONG_VIBRATE_PATTERN)
                                            .setLights(NotificationsHelper.ALT_LED_PATTERN);
                                        break;
                                }

                                helper.showNotification(notificationId, contentUri, null);
                                // Setting success here skips the fallback, so a message whose URI
                                // matched a route is posted only once.
                                success = true;
                            }
                        }

                        if (!success) {
                            Context context = MelribexApplication.getAppContext();
                            Bundle data = intent.getExtras();
                            // Unlike the routed path, this id is not filtered for positivity, so
                            // "0" stays 0 and only an absent or blank value gives -1.
                            int notificationId = Optional.ofNullable(data.getString("fg_notification_id"))
                                    .map(Strings::trimToNull).map(Integer::valueOf).orElse(-1);
                            Uri largeIconUri = Optional.ofNullable(data.getString("fg_icon_url")).map(Strings::trimToNull).map(Uri::parse).orElse(null);
                            new NotificationsHelper(context).applyDefaults()
                                    .setLargeIconFromUri(largeIconUri)
                                    .setTitle(data.getString("fg_notification_title"))
                                    .setText(data.getString("fg_notification_message"))
                                    .showNotification(notificationId, Uri.parse(data.getString("fg_notification_uri", "")), null);
                        }
                        break;
                    default:
                        Log.d("FG/GcmIntentService", "Unknown message type " + fg_type + ": for intent: " + intent);
                }
            } else {
                Log.d("FG/GcmIntentService", "Incoming Intent not a MESSAGE_TYPE_MESSAGE, ignoring: " + intent);
            }

        } finally {

            // Release the wake-lock taken by GcmBroadcastReceiver
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
