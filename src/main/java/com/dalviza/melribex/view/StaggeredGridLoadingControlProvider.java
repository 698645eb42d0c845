/*
 * Supplies the RxJava transformers that a paginated data coordinator applies to its streams, tied
 * to one footer wrapper and one SwipeRefreshLayout. The refresh transformers drive the
 * pull-to-refresh spinner through RxSwipeRefreshLayout, and the load-more ones switch the footer's
 * visibility. The loading transformer reads both states and drops pages that arrive while either
 * indicator is showing.
 */
package com.dalviza.melribex.view;

import android.support.v4.widget.SwipeRefreshLayout;

import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;

import rx.Observable;
import rx.functions.Func1;

class StaggeredGridLoadingControlProvider<T> implements PaginatedDataViewCoordinator.LoadingControlProvider<T> {
    final StaggeredGridLoadMoreAdapterWrapper adapter;
    final SwipeRefreshLayout swipeRefreshLayout;

    StaggeredGridLoadingControlProvider(StaggeredGridLoadMoreAdapterWrapper adapter, SwipeRefreshLayout swipeRefreshLayout) {
        this.adapter = adapter;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public Observable.Transformer<PaginatedData<T>, PaginatedData<T>> getRefreshTransformer() {
        return RxSwipeRefreshLayout.refreshingOnEmission(swipeRefreshLayout);
    }

    @Override
    public Observable.Transformer<ApiCursor, ApiCursor> getCursorRefreshTransformer() {
        return RxSwipeRefreshLayout.refreshingWhileLoading(swipeRefreshLayout);
    }

    @Override
    public Observable.Transformer<PaginatedData<T>, PaginatedData<T>> getLoadTransformer() {
        return RxSwipeRefreshLayout.finishRefreshWhenIdle(swipeRefreshLayout);
    }

    @Override
    public Observable.Transformer<PaginatedData<T>, PaginatedData<T>> getLoadMoreTransformer() {
        // The footer is shown on each emitted page. Nothing in this transformer hides it again.
        return ((Observable<PaginatedData<T>> source) -> source.doOnNext(value -> adapter.setLoadMoreVisible(true)));
    }

    @Override
    public Observable.Transformer<ApiCursor, ApiCursor> getCursorErrorTransformer() {
        // The footer is hidden however the cursor stream ends or emits: on completion, error,
        // unsubscribe or any value.
        return (Observable<ApiCursor> source) ->
            source
            .doOnCompleted(() -> adapter.setLoadMoreVisible(false))
            .doOnUnsubscribe(() -> adapter.setLoadMoreVisible(false))
            .doOnError(error -> adapter.setLoadMoreVisible(false))
            .doOnNext(value -> adapter.setLoadMoreVisible(false))
            ;
    }

    @Override
    public Observable.Transformer<PaginatedData<T>, PaginatedData<T>> getLoadingTransformer() {
        return ((Observable<PaginatedData<T>> source) -> source.filter(new Func1<PaginatedData<T>, Boolean>() {
            @Override
            public Boolean call(PaginatedData<T> value) {
                // A page passes only when the footer is hidden and no refresh spinner is running.
                // Otherwise it is dropped, not delayed.
                return !adapter.loadMoreVisible && !swipeRefreshLayout.isRefreshing();
            }
        }));
    }
}
