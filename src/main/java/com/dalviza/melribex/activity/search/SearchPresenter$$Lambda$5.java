/*
 * Side effect that sends a follow metrics event for the given user with screen "Y", using a single
 * shared instance.
 */
package com.dalviza.melribex.activity.search;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFollowEvent;

import rx.functions.Action1;

final class SearchPresenter$$Lambda$5 implements Action1 {
    private static final SearchPresenter$$Lambda$5 instance = new SearchPresenter$$Lambda$5();

    private SearchPresenter$$Lambda$5() {}

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public final void call(Object obj) {
        // An argument that is not a User throws ClassCastException here, and no event is sent.
        User user = (User) obj;
        MelribexTTFollowEvent create = MelribexTTFollowEvent.create();
        create.source = user.getId();
        create.screen = "Y";
        create.userId = "search";
        create.send();
    }
}
