/*
 * Reports "Login Success" with the logged-in user to Amplitude and Appboy, then tracks a separate
 * "Login" event in Branch without that property.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.navigation.BranchIO;

public class UserLoginEvent extends AbstractMetricsEvent {
    public String loggedInUser;

    @Override
    public final void sendEvent() {
        trackAmplitudeArgs("Login Success", "Logged In User", loggedInUser);
        trackAppboyArgs("Login Success", "Logged In User", loggedInUser);
        BranchIO.trackEvent("Login");
    }
}
