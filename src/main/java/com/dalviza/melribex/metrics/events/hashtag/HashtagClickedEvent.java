/*
 * Reports a hashtag click to Amplitude and Appboy with the tag stripped of "#" and a challenge
 * flag.
 */
package com.dalviza.melribex.metrics.events.hashtag;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class HashtagClickedEvent extends AbstractMetricsEvent {

    public String hashtag = null;

    public boolean challenge = false;

    @Override
    protected final void sendEvent() {
        // hashtag must be set before sending, since replace is called on it; "#summer" is sent as
        // "summer".
        trackAmplitudeArgs("Hashtag", "Hashtag", hashtag.replace("#", ""), "Challenge", challenge);
        trackAppboyArgs("Hashtag", "Hashtag", hashtag.replace("#", ""), "Challenge", challenge);
    }
}
