/*
 * Combiner for the three search result streams. It packs users, hashtags and tracks into one
 * Tuple3, in that order.
 */
package com.dalviza.melribex.activity.search;

import com.dalviza.melribex.util.Tuple3;

import java.util.List;

import rx.functions.Func3;

final class SearchPresenter$$Lambda$6 implements Func3 {
    private static final SearchPresenter$$Lambda$6 instance = new SearchPresenter$$Lambda$6();

    private SearchPresenter$$Lambda$6() {}

    public static Func3 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object users, Object hashtags, Object tracks) {
        // Only the cast to List is checked; element types are not. The argument order sets the
        // tuple order.
        return Tuple3.of((List) users, (List) hashtags, (List) tracks);
    }
}
