/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which is
 * not served here. It holds a push message's data, type and notification, read from a Bundle the
 * way FCM delivers them ("message_type", "gcm.notification.body", the rest as data).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new LinkedHashMap<>();
    private final String messageType;
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        String body = null;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (key.equals("message_type") || key.startsWith("google.") || key.equals("from")
                    || key.equals("collapse_key")) {
                continue;
            }
            if (key.startsWith("gcm.notification.")) {
                if (key.equals("gcm.notification.body")) {
                    body = String.valueOf(value);
                }
                continue;
            }
            data.put(key, value == null ? null : String.valueOf(value));
        }
        this.messageType = bundle.getString("message_type");
        this.notification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public String getMessageType() {
        return messageType;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
