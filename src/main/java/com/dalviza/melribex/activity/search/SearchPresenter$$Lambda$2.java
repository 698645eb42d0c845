/*
 * Mapping step for the search query stream that strips every "#" from the query, using a single
 * shared instance.
 */
package com.dalviza.melribex.activity.search;

import rx.functions.Func1;

final class SearchPresenter$$Lambda$2 implements Func1 {
    private static final SearchPresenter$$Lambda$2 instance = new SearchPresenter$$Lambda$2();

    private SearchPresenter$$Lambda$2() {}

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object query) {
        // replace removes every occurrence, so "#a#b" becomes "ab". A null query throws here.
        return ((String) query).replace("#", "");
    }
}
