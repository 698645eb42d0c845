/*
 * Handles each incoming FCM message with two independent routings. A numeric fg_type field picks a
 * static method of MelribexPushNotificationHandler, and then the JSON in the message field is
 * parsed and its type picks a method of BytedancePushNotificationHandler, sending analytics events
 * for shown, duplicate and failed pushes. Only messages that the isAppboyPushMessage check
 * recognises return before either routing. Each routing has its own catch, so a failure in the
 * first still lets the second run.
 */
package com.dalviza.melribex.firebase;

import android.content.Intent;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.appboy.push.AppboyNotificationUtils;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.notifications.BytedanceData.PushData;
import com.dalviza.melribex.notifications.BytedancePushNotificationHandler;
import com.dalviza.melribex.notifications.MelribexPushNotificationHandler;
import com.dalviza.melribex.util.Json;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Handles push messages received through Firebase Cloud Messaging. Messages are routed by their "fg_type" to
 * {@link MelribexPushNotificationHandler} and by the type of their "message" payload to
 * {@link BytedancePushNotificationHandler}.
 */
public class MelribexFirebaseNotificationService extends FirebaseMessagingService {

    private MelribexPushNotificationHandler melribexHandler;
    private BytedancePushNotificationHandler bytedanceHandler;

    public MelribexFirebaseNotificationService() {
        super();
        this.melribexHandler = new MelribexPushNotificationHandler();
        this.bytedanceHandler = new BytedancePushNotificationHandler();
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Get message payload
        Map<String, String> data = message.getData();
        // An empty payload skips the isAppboyPushMessage check and goes straight to routing, where
        // the missing fg_type ends in the catch below.
        if (data.size() != 0) {
            // Create the intent and bundle
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Every data entry is copied into intent extras because the isAppboyPushMessage check
            // inspects an Intent, not the map.
            for (Map.Entry<String, String> entry : message.getData()
                                                          .entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
                bundle.putString(entry.getKey(), entry.getValue());
            }
            // check to see if appboy push
            if (AppboyNotificationUtils.isAppboyPushMessage(intent)) { return; }
        }
        // Route the notification to the handler
        try {
            // A missing or non-numeric fg_type throws NumberFormatException and is logged by the
            // catch; for example "2" routes to the badge update.
            int fgType = Integer.valueOf(data.get("fg_type"));

            switch (fgType) {
                case 1:
                    // Type 1 lets the handler act on the data first and builds a visible
                    // notification only when it reports the data unhandled.
                    boolean wasHandled = MelribexPushNotificationHandler.handleNotification(data);

                    // Only show the notification if it has not been handled yet
                    if (!wasHandled) {
                        MelribexPushNotificationHandler.showNotification(data);
                    }

                    break;
                case 2:
                    MelribexPushNotificationHandler.updateBadgeCount(data);

                    break;
                case 3:
                    MelribexPushNotificationHandler.publishSilentModule(data);

                    break;
                default:
                    // The notification body stays empty for messages that carry only data.
                    String notifBody = "";
                    if (message.getNotification() != null) {
                        notifBody = message.getNotification()
                                           .getBody();
                    }
                    Log.e("FG/MelribexFirebaseNotificationService",
                          "Unknown fg message type: " + fgType + ", Msg Type: " +
                          message.getMessageType() + ", Notif Body: " + notifBody +
                          ", Notif Data: " + message.getData());
            }
        } catch (Exception e) {
            Log.e("FG/MelribexFirebaseNotificationService",
                  "Unknown fg message type: " + data.get("fg_type"));
        }

        // Declared outside the try so the catch can report the raw text with the error event.
        String rawMessage = null;
        try {
            // Raw message stored in case of exceptions
            rawMessage = String.valueOf(data.get("message"));
            PushData pushData = Json.parse(PushData.class, rawMessage);

            // A null type throws inside the string switch and is reported by the catch below.
            switch (pushData.type) {
                case "article":
                    // A group that is rate limited is counted as a duplicate and never passed to
                    // handlePush.
                    boolean isDuplicated = BytedancePushNotificationHandler.isGroupRateLimited(pushData);

                    if (!isDuplicated) {
                        BytedancePushNotificationHandler.handlePush(pushData);
                        // The chain yields null when either extra or group_title is missing, so
                        // the event is still sent without a title.
                        String groupTitle = Optional.ofNullable(pushData)
                                                    .map((value) -> value.extra)
                                                    .map((value) -> value.group_title)
                                                    .orElse(null);
                        TTEventUtils.getInstance()
                                    .events()
                                    .pushShow(groupTitle, "article");
                    } else {
                        String groupTitle = Optional.ofNullable(pushData)
                                                    .map((value) -> value.extra)
                                                    .map((value) -> value.group_title)
                                                    .orElse(null);
                        TTEventUtils.getInstance()
                                    .events()
                                    .pushDuplicate(groupTitle);
                    }
                    break;
                case "badge":
                    // update badge count
                    if (pushData.extra != null) {
                        BytedancePushNotificationHandler.applyBadge(pushData.extra.badge);
                        TTEventUtils.getInstance()
                                    .events()
                                    .pushShow(null, "badge");
                    }
                    break;
                case "user":
                    // The extra object is passed on as is, even when null.
                    BytedancePushNotificationHandler.applyExtraData(pushData.extra);
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
            // Catches Throwable, so parse and handler errors alike are logged and reported with
            // the raw text.
            Log.e("FG/MelribexFirebaseNotificationService", throwable.toString());
            TTEventUtils.getInstance()
                        .events()
                        .pushError(rawMessage);
        }
    }
}
