/*
 * Turns off the given fragment's swipe-refresh spinner whenever it is called, ignoring the value
 * passed in, so it can serve as the completion callback of a refresh.
 */
package com.dalviza.melribex.activity.search;

import com.annimon.stream.function.Consumer;

final class StopRefreshingConsumer implements Consumer {
    private final SearchResultsFragment fragment;

    private StopRefreshingConsumer(final SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(final SearchResultsFragment fragment) {
        return new StopRefreshingConsumer(fragment);
    }

    @Override
    public final void accept(final Object o) {
        // This needs the fragment's view to be bound, because searchResultsContainer is null
        // otherwise.
        fragment.searchResultsContainer.setRefreshing(false);
    }
}
