/*
 * Shows search results in a pull-to-refresh list and reports each pull gesture through
 * refreshRelay, which other code subscribes to. The adapter may arrive before or after the view
 * exists. setAdapter stores it and attaches it to the list if one is already bound, and
 * onCreateView attaches the stored adapter when the view is built. Turning the spinner off
 * afterwards is done elsewhere, by StopRefreshingConsumer.
 */
package com.dalviza.melribex.activity.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.R;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SearchResultsFragment extends RxBaseFragment {
    @Bind(R.id.search_results_container)
    SwipeRefreshLayout searchResultsContainer;

    @Bind(R.id.search_results)
    RecyclerView       searchResults;

    /**
     * Emits null once per refresh gesture. Because the relay belongs to the fragment rather than
     * the view, its subscribers are kept when the view is destroyed and rebuilt.
     */
    PublishRelay<Void> refreshRelay = PublishRelay.create();
    /**
     * Kept so that an adapter set before onCreateView, or before the view is recreated, still
     * reaches the new RecyclerView.
     */
    private RecyclerView.Adapter adapter;

    public static SearchResultsFragment newInstance() {
        return new SearchResultsFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_results, container, false);
        ButterKnife.bind(this, view);
        searchResults.setLayoutManager(new LinearLayoutManager(getContext()));
        // This is null if setAdapter has not been called yet; a later setAdapter call attaches it.
        searchResults.setAdapter(adapter);
        // The subscription ends at DESTROY_VIEW so the gesture stream does not outlive the view.
        RxSwipeRefreshLayout.refreshes(searchResultsContainer)
                            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxSwipeRefreshLayout.refreshingOnEmission(searchResultsContainer))
                            .subscribe(new Action1() {
                                @Override
                                public void call(final Object o) {
                                    // Subscribers only care that a refresh happened, so the
                                    // gesture value is replaced by null.
                                    refreshRelay.call(null);
                                }
                            });
        return view;
    }

    /**
     * Scrolls the results back to the first row. The container is the bound refresh layout, which
     * holds the list.
     */
    final void scrollToTop(final View container) {
        // searchResults is null before the view is bound and after the binder's unbind clears it,
        // so the scroll is skipped then.
        if (searchResults != null) {
            searchResults.scrollToPosition(0);
        }
    }

    final public void setAdapter(final RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // If the view does not exist yet, only the field is updated, and onCreateView attaches it
        // later.
        Optional.ofNullable(searchResults).ifPresent(new Consumer<RecyclerView>() {
            @Override
            public void accept(final RecyclerView recyclerView) {
                recyclerView.setAdapter(adapter);
            }
        });
    }
}
