/*
 * Process-wide singleton, created lazily under a class lock, that holds the feed's scroll state,
 * which starts at DEFAULT. setState stores the new state before publishing it on the relay, so
 * subscribers that call the getters see the new value.
 */
package com.dalviza.melribex.feed;

import com.jakewharton.rxrelay.PublishRelay;

public class FeedScrollingCoordinator {
    private static FeedScrollingCoordinator instance;

    public static synchronized FeedScrollingCoordinator getInstance() {
        if (instance == null) {
            instance = new FeedScrollingCoordinator();
        }
        return instance;
    }

    private State state = State.DEFAULT;

    public final PublishRelay<State> stateRelay = PublishRelay.create();

    public final void setState(State state) {
        this.state = state;
        stateRelay.call(state);
    }

    public final boolean isDefaultOrScrubbing() {
        return isDefault() || state == State.SCRUBBING;
    }

    public final boolean isDefault() {
        return state == State.DEFAULT;
    }

    public enum State {
        DEFAULT, SCRUBBING, SCROLLING
    }
}
