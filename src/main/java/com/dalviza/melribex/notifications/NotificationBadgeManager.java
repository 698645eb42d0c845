/*
 * Tracks notification badge state as RxJava relays held by one shared instance. Each notification
 * passed through notificationFilter pings activityBadgeRelay, and the constructor samples those
 * pings every 500 ms and, when the user is logged in, emits on counts. A "BADGE_FOLLOWING" push
 * message sets the persisted following flag through setPushEnabled. refreshBadge mirrors the
 * unread-activity pref onto the launcher badge and badgeRelay.
 */
package com.dalviza.melribex.notifications;

import android.app.Notification;
import android.content.Intent;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Intents;
import com.dalviza.melribex.util.Prefs;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.util.concurrent.TimeUnit;

import rx.functions.Func2;
import rx.internal.operators.OperatorSampleWithTime;
import rx.schedulers.Schedulers;

public class NotificationBadgeManager {
    private static final NotificationBadgeManager instance = new NotificationBadgeManager();

    public static NotificationBadgeManager getInstance() {
        return instance;
    }


    /**
     * Starts with the persisted following flag, so a subscriber gets the stored value before any
     * push message arrives.
     */
    public final BehaviorRelay<Boolean> pushEnabledRelay = BehaviorRelay.create(Prefs.hasUnreadFollowing());

    private NotificationBadgeManager() {
        // Field initializers, including activityBadgeRelay and counts declared below, run before
        // this body, so both relays exist here. Sampling collapses a burst of pings into at most
        // one emission per 500 ms window, and each emission puts null on counts.
        activityBadgeRelay
                .lift(new OperatorSampleWithTime(500L, TimeUnit.MILLISECONDS, Schedulers.computation()))
                .subscribe(OnlyNextObserver.create(x -> {
                    if (AuthApi.isLoggedIn()) {
                        counts.call(null);
                    }
                }));
        MelribexPushNotificationHandler.getMessageSubject()
                .filter(intentAction -> {
                    return "BADGE_FOLLOWING".equals(intentAction);
                })
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(x -> setPushEnabled(true));
    }

    public static class NotificationCounts {
        public static final NotificationCounts instance = new NotificationCounts();

        private int followCount = 0;
        private int likeCount = 0;
        private int commentCount = 0;

        private NotificationCounts() {
        }
    }
    public final BehaviorRelay<NotificationCounts> counts = BehaviorRelay.create();

    public final BehaviorRelay<Boolean> badgeRelay = BehaviorRelay.create();
    public final BehaviorRelay<Boolean> activityRelay = BehaviorRelay.create();

    public Func2<Intent, Notification, Boolean> notificationFilter = (intent, notification) -> {
        // Pings on every filtered notification, whatever the result: three notifications arriving
        // within one 500 ms window yield a single counts emission.
        this.activityBadgeRelay.call(null);
        return Intents.hasExtraKey(intent, "fg_activity_badge_count");
    };

    final BehaviorRelay<Void> activityBadgeRelay = BehaviorRelay.create();

    public final void refreshBadge() {
        // When logged out, neither the badge nor badgeRelay changes, and badgeRelay keeps its last
        // value.
        if (AuthApi.isLoggedIn()) {
            boolean hasUnread = Prefs.hasUnreadActivity();
            if (hasUnread) {
                BadgeUtils.setBadgeCount(1);
            } else {
                BadgeUtils.clearBadge();
            }
            badgeRelay.call(hasUnread);
        }
    }

    public final void setPushEnabled(boolean enabled) {
        // The pref is written before the relay emits, so a subscriber that reads
        // Prefs.hasUnreadFollowing on emission sees the new value.
        Prefs.setUnreadFollowing(enabled);
        pushEnabledRelay.call(enabled);
    }
}
