package com.dalviza.melribex.activity.search;

import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$7;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.music.MusicApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFollowEvent;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Tuple3;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Holds the activity and the user, hashtag and music APIs. The melribex and music APIs are built
 * from the same activity.
 */
public class SearchPresenter {
    final RxBaseActivity activity;
    final MelribexApi melribexApi;
    final UserApi userApi;
    final MusicApi musicApi;

    public SearchPresenter(RxBaseActivity activity) {
        this.activity = activity;
        this.melribexApi = new MelribexApi(activity);
        this.userApi = new UserApi();
        this.musicApi = new MusicApi(activity);
    }

    /**
     * Searches users, hashtags and tracks for one query, as a Tuple3 of the three lists in that
     * order. A query of exactly "#" gives nothing; every "#" is removed from other queries. Users
     * are searched only for a non-empty query; otherwise their list is empty. Each source goes
     * through the activity's error-logging transformer.
     */
    final Observable<Tuple3<List<User>, List, List>> getResults(final String query) {
        return Observable.just(query)
                .filter(q -> !Strings.equalsNullSafe(q, "#"))
                .map(q -> q.replace("#", ""))
                .flatMap(q -> Observable.zip(
                        (!Strings.isEmpty(q)
                                ? userApi.userService.autocomplete(q, null)
                                        .subscribeOn(Schedulers.io())
                                        .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                        .map(AbstractApi$$Lambda$7.create(User.class, "users"))
                                : Observable.just(new ArrayList()))
                                .compose(activity.errorLoggingTransformer()),
                        melribexApi.searchHashTags(q).compose(activity.<List>errorLoggingTransformer()),
                        musicApi.searchTracks(q).compose(activity.<List>errorLoggingTransformer()),
                        (users, hashtags, tracks) -> Tuple3.of((List<User>) users, hashtags, tracks)));
    }

    /**
     * Reports a follow made from the search results.
     */
    static void onUserFollowed(final User user) {
        MelribexTTFollowEvent event = MelribexTTFollowEvent.create();
        event.source = "search";
        event.screen = "Y";
        event.userId = user.getId();
        event.send();
    }

    /**
     * Reports an unfollow made from the search results.
     */
    static void onUserUnfollowed(final User user) {
        MelribexTTFollowEvent event = MelribexTTFollowEvent.create();
        event.source = "user_profile";
        event.screen = "N";
        event.userId = user.getId();
        event.sourceId = "search";
        event.send();
    }
}
