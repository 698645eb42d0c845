/*
 * Turns push payloads, maps of string keys, into notifications built with NotificationsHelper and
 * handed to PushNotificationHandlerHelper, or into badge updates and silent-module events.
 * handleNotification classifies the payload's link with the shared UriMatcher to choose vibration
 * and LED styling. publishSilentModule pushes the module type into a shared PublishSubject, which
 * only delivers to observers already subscribed through getMessageSubject.
 */
package com.dalviza.melribex.notifications;

import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.util.Strings;

import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MelribexPushNotificationHandler {
    /**
     * An unmatched URI returns NO_MATCH, which is also the default for match below.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static PublishSubject<String> messageSubject;

    static {
        // Paths are registered under authority "dm"; "*" matches exactly one segment, so
        // "invites/abc" gives 24 but "invites/a/b" gives NO_MATCH.
        uriMatcher.addURI("dm", "inbox", 22);
        uriMatcher.addURI("dm", "invites", 23);
        uriMatcher.addURI("dm", "invites/*", 24);
        uriMatcher.addURI("dm", "rooms/create", 25);
        uriMatcher.addURI("dm", "rooms/*", 26);
        messageSubject = PublishSubject.create();
    }

    public static void showNotification(Map<String, String> map) {
        // Unlike the other handlers this keeps zero or negative ids. A missing or blank id becomes
        // -1. Non-numeric text makes Integer.valueOf throw NumberFormatException. The link URI
        // here is parsed without trimming.
        int notificationId = Optional.ofNullable(map.get("fg_notification_id")).map(s -> Strings.trimToNull(s)).map(s -> Integer.valueOf(s)).orElse(Integer.valueOf(-1)).intValue();
        Uri uri = Optional.ofNullable(map.get("fg_icon_url")).map(s -> Strings.trimToNull(s)).map(s -> Uri.parse(s)).orElse(null);
        PushNotificationHandlerHelper.showPushNotification(new NotificationsHelper(MelribexApplication.getAppContext()).applyDefaults().setLargeIconFromUri(uri).setText(map.get("fg_notification_title")).setTitle(map.get("fg_notification_message")), notificationId, Optional.ofNullable(map.get("fg_notification_uri")).map(s -> Uri.parse(s)).orElse(null));
    }

    public static boolean handleNotification(Map<String, String> map) {
        if (map != null) {
            int match = UriMatcher.NO_MATCH;
            // Ids that are missing, blank or not above zero all collapse to -1. For example "0"
            // gives -1 and " 7 " gives 7.
            int notificationId = Optional.ofNullable(map.get("fg_notification_id")).map(s -> Strings.trimToNull(s)).map(s -> Integer.valueOf(s)).filter(id -> id.intValue() > 0).orElse(Integer.valueOf(-1)).intValue();
            Uri uri = Optional.ofNullable(map.get("fg_notification_uri")).map(s -> Strings.trimToNull(s)).map(s -> Uri.parse(s)).orElse(null);
            // Without a URI, match stays NO_MATCH and default styling applies.
            if (uri != null) {
                match = uriMatcher.match(uri);
            }
            Uri iconUri = Optional.ofNullable(map.get("fg_icon_url")).map(s -> Strings.trimToNull(s)).map(s -> Uri.parse(s)).orElse(null);
            NotificationsHelper helper = new NotificationsHelper(MelribexApplication.getAppContext()).applyDefaults().setLargeIconFromUri(iconUri).setText(map.get("fg_notification_title")).setTitle(map.get("fg_notification_message"));
            // Direct-message links get the long vibration and the alternate LED pattern.
            switch (match) {
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    helper = helper.setVibrate(NotificationsHelper.LONG_VIBRATE_PATTERN).setLights(NotificationsHelper.ALT_LED_PATTERN);
                    break;
            }
            // Any non-null map is shown and reported as handled, even with every key absent.
            PushNotificationHandlerHelper.showPushNotification(helper, notificationId, uri);
            return true;
        }
        return false;
    }

    public static void updateBadgeCount(Map<String, String> map) {
        int notificationId = Optional.ofNullable(map.get("fg_notification_id")).map(s -> Strings.trimToNull(s)).map(s -> Integer.valueOf(s)).filter(id -> id.intValue() > 0).orElse(Integer.valueOf(-1)).intValue();
        // A count of "0" is filtered to -1 just like a missing one, so the check below schedules
        // only positive counts; "3" schedules with 3.
        int badgeCount = Optional.ofNullable(map.get("fg_activity_badge_count")).map(s -> Strings.trimToNull(s)).map(s -> Integer.valueOf(s)).filter(count -> count.intValue() > 0).orElse(Integer.valueOf(-1)).intValue();
        if (badgeCount >= 0) {
            NotificationsHelper helper = new NotificationsHelper(MelribexApplication.getAppContext()).applyDefaults();
            // The count rides as an intent extra beside a notification built only from the
            // defaults.
            LocalNotificationManager.scheduleNotificationAfterSecond(helper.context, notificationId, new Intent().putExtra("fg_activity_badge_count", badgeCount), helper.builder.build());
        }
    }

    public static void publishSilentModule(Map<String, String> map) {
        // A null map or missing key emits nothing. A present key emits its value, which may be
        // null.
        Optional.ofNullable(map).map(values -> values.get("silent_module_type")).ifPresent(type -> messageSubject.onNext(type));
    }

    /**
     * Exposed as Observable so callers can subscribe but cannot emit.
     */
    public static Observable<String> getMessageSubject() {
        return messageSubject;
    }
}
