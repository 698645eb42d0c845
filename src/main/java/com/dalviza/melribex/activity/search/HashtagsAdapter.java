/*
 * Feeds hashtag search results into a RecyclerView. Each row is a HashtagListItemView showing one
 * pair from hashtags. A click on the row sends a search metrics event carrying the current query,
 * then opens the hashtag screen for that tag on the presenter's activity. hashtags and query are
 * package-visible fields with no setter here, and getItemCount reads the list size directly.
 */
package com.dalviza.melribex.activity.search;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ViewGroup;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.metrics.events.search.SearchSuccessful;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class HashtagsAdapter extends RecyclerView.Adapter {
    List<Pair<String, Long>> hashtags = new ArrayList<>();
    String query;

    final SearchPresenter presenter;

    public HashtagsAdapter(SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is built from the application context rather than from parent's context.
        HashtagListItemView listItemView = new HashtagListItemView(MelribexApplication.getAppContext());
        return new BasicViewHolder(listItemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BasicViewHolder basicViewHolder = (BasicViewHolder) holder;

        Pair<String, Long> pair = hashtags.get(position);
        HashtagListItemView itemView = (HashtagListItemView) basicViewHolder.view;
        itemView.setPair(pair);

        // The tag name is captured from this binding's pair. withLatestFrom over a single just
        // value attaches that name to every click.
        RxView.clicks(basicViewHolder.view)
                .withLatestFrom(Observable.just(pair.first), (v, tagName) -> tagName)
                .subscribe(OnlyNextObserver.create(tagName -> {
                    SearchSuccessful searchSuccessful = new SearchSuccessful();
                    searchSuccessful.tab = "Tags";
                    // query is read when the click happens, not when the row was bound, so the
                    // event carries whatever query is current at click time.
                    searchSuccessful.searchTerm = query;
                    searchSuccessful.send();
                    HashtagActivity.launch(presenter.activity, tagName);
                }));
    }

    @Override
    public final int getItemCount() {
        return hashtags.size();
    }
}
