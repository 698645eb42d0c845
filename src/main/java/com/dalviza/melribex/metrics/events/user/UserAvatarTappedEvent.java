/*
 * Collects four values from the user given at construction and reports them under one event name
 * to both trackers. Each value falls back to a default, so a missing user still produces an event.
 */
package com.dalviza.melribex.metrics.events.user;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserCounts;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

/**
 * Reports a tapped avatar with the user's ID, melribex count, reflip count and status.
 */
public class UserAvatarTappedEvent extends AbstractMetricsEvent {
    private User user;

    public UserAvatarTappedEvent(User user) {
        this.user = user;
    }

    @Override
    protected final void sendEvent() {
        String userId = Optional.ofNullable(user).map(User::getId).orElse("Unknown");

        // A null user, null counts or null count each map to an empty Optional, so the count
        // becomes 0L; for example, a user without counts reports 0.
        Long melribexCount = Optional.ofNullable(user)
                .map(User::getCounts)
                .map(c -> c.getFlipagrams())
                .orElse(0L);
        Long reflipCount = Optional.ofNullable(user)
                .map(User::getCounts)
                .map(UserCounts::getReflips)
                .orElse(0L);

        String status = Optional.ofNullable(user).map(User::getStatus).orElse("Unknown");

        // The Appboy call below uses the same keys in the same order.
        trackAmplitudeArgs("User Avatar Tapped",
                "User ID", userId,
                "Melribex Count", melribexCount,
                "Reflip Count", reflipCount,
                "Status", status);

        trackAppboyArgs("User Avatar Tapped",
                "User ID", userId,
                "Melribex Count", melribexCount,
                "Reflip Count", reflipCount,
                "Status", status);
    }
}
