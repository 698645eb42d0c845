/*
 * Filter step for the search query stream. It passes every query except one that is exactly "#",
 * and a single shared instance serves every call.
 */
package com.dalviza.melribex.activity.search;

import com.dalviza.melribex.util.Strings;

import rx.functions.Func1;

final class SearchPresenter$$Lambda$1 implements Func1 {
    private static final SearchPresenter$$Lambda$1 instance = new SearchPresenter$$Lambda$1();

    private SearchPresenter$$Lambda$1() {}

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object query) {
        // A query of "#" gives false and is dropped, while "#music" gives true and goes on.
        return Boolean.valueOf(!Strings.equalsNullSafe((String) query, "#"));
    }
}
