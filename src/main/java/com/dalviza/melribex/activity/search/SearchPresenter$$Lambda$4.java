/*
 * Side effect that sends a follow metrics event for the given user with screen "N" and sourceId
 * "search", using a single shared instance.
 */
package com.dalviza.melribex.activity.search;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFollowEvent;

import rx.functions.Action1;

final class SearchPresenter$$Lambda$4 implements Action1 {
    private static final SearchPresenter$$Lambda$4 instance = new SearchPresenter$$Lambda$4();

    private SearchPresenter$$Lambda$4() {}

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public final void call(Object obj) {
        User user = (User) obj;
        // A new event is built for each call. A null user throws at getId before anything is sent.
        MelribexTTFollowEvent create = MelribexTTFollowEvent.create();
        create.source = user.getId();
        create.screen = "N";
        create.userId = "user_profile";
        create.sourceId = "search";
        create.send();
    }
}
