/*
 * For one cleaned query, runs three searches, for users, hashtags and tracks. It combines their
 * latest lists into one Tuple3 through SearchPresenter$$Lambda$6. It reads the user, hashtag and
 * music APIs and the activity from the presenter it was created with. Each of the three sources
 * passes through the activity's error-logging transformer before being combined.
 */
package com.dalviza.melribex.activity.search;

import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$7;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.util.Strings;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

final class SearchPresenter$$Lambda$3 implements Func1 {
    /**
     * The presenter whose APIs and activity every call reads; it is set once, through create.
     */
    private final SearchPresenter presenter;

    private SearchPresenter$$Lambda$3(SearchPresenter searchPresenter) {
        this.presenter = searchPresenter;
    }

    public static Func1 create(SearchPresenter searchPresenter) {
        return new SearchPresenter$$Lambda$3(searchPresenter);
    }

    @Override
    public final Object call(Object obj) {
        String str = (String) obj;
        // combineLatest emits nothing until all three sources have given a list. After that, it
        // emits a new tuple whenever any one of them gives a new list. The user search is
        // subscribed on the IO scheduler, then mapped with User.class and the "users" key.
        UserApi userApi = this.presenter.userApi;
        // users are only searched for a non-empty query; otherwise an empty list is combined
        return Observable.combineLatest((Strings.isNotEmpty(str)
                ? userApi.userService.autocomplete(str, null).subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$7.create(User.class, "users")) : Observable.just(new ArrayList())).compose(this.presenter.activity.errorLoggingTransformer()), this.presenter.melribexApi.searchHashTags(str).compose(this.presenter.activity.errorLoggingTransformer()), this.presenter.musicApi.searchTracks(str).compose(this.presenter.activity.errorLoggingTransformer()), SearchPresenter$$Lambda$6.getInstance());
    }
}
