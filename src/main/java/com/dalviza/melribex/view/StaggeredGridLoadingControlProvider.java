package com.dalviza.melribex.view;

import android.support.v4.widget.SwipeRefreshLayout;

import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;

import rx.Observable;
import rx.functions.Func1;

/**
 * Ties the paging transformers to the wrapper's footer flag and the swipe-refresh layout.
 */
class StaggeredGridLoadingControlProvider<T> implements PaginatedDataViewCoordinator.LoadingControlProvider<T> {
    final StaggeredGridLoadMoreAdapterWrapper adapter;
    final SwipeRefreshLayout swipeRefreshLayout;

    StaggeredGridLoadingControlProvider(StaggeredGridLoadMoreAdapterWrapper adapter, SwipeRefreshLayout swipeRefreshLayout) {
        this.adapter = adapter;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public Observable.Transformer<T, T> getRefreshTransformer() {
        return RxSwipeRefreshLayout.refreshingOnEmission(swipeRefreshLayout);
    }

    @Override
    public Observable.Transformer<T, T> getCursorRefreshTransformer() {
        return RxSwipeRefreshLayout.refreshingWhileLoading(swipeRefreshLayout);
    }

    @Override
    public Observable.Transformer<T, T> getLoadTransformer() {
        return RxSwipeRefreshLayout.finishRefreshWhenIdle(swipeRefreshLayout);
    }

    @Override
    public Observable.Transformer<T, T> getLoadMoreTransformer() {
        // Only this transformer shows the footer, and it stays shown until the cursor error
        // transformer hides it.
        return ((Observable<T> source) -> source.b(value -> adapter.setLoadMoreVisible(true)));
    }

    @Override
    public Observable.Transformer<T, T> getCursorErrorTransformer() {
        // Every hook hides the footer, so it ends hidden however the source finishes. Repeat calls
        // are ignored by setLoadMoreVisible.
        return (Observable<T> source) ->
            source
            .a(() -> adapter.setLoadMoreVisible(false))
            .c(() -> adapter.setLoadMoreVisible(false))
            .a(error -> adapter.setLoadMoreVisible(false))
            .b(value -> adapter.setLoadMoreVisible(false))
            ;
    }

    @Override
    public Observable.Transformer<T, T> getLoadingTransformer() {
        return ((Observable<T> source) -> source.d(new Func1<T, Boolean>() {
            @Override
            public Boolean call(T value) {
                // Only the error transformer clears loadMoreVisible, so once load-more shows the
                // footer this gate stays shut until that happens.
                return !adapter.loadMoreVisible && !swipeRefreshLayout.b();
            }
        }));
    }
}
