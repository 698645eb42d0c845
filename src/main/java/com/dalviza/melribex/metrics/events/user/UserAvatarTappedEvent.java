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
        // "Unknown" and 0L are the fallback arguments given for each of the four values.
        String userId = Optional.b(user).a(User::getId).c("Unknown");

        Long melribexCount = Optional.b(user)
                .a(User::getCounts)
                .a(c -> c.getFlipagrams())
                .c(0L);
        Long reflipCount = Optional.b(user)
                .a(User::getCounts)
                .a(UserCounts::getReflips)
                .c(0L);

        String status = Optional.b(user).a(User::getStatus).c("Unknown");

        // Both calls send the same name and four key/value pairs in the same order; rename a key
        // in both calls together.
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
