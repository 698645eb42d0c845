/*
 * Shows a three-column grid of items for one tag, which is passed in as an intent extra and
 * required to be non-empty. A paginated holder keeps the current cursor and list. Its refresh and
 * load-more request streams fetch pages on the io scheduler, save them through the tag API and set
 * the new cursor. Changes to its data stream update the adapter's list, either appending the new
 * tail or reloading everything. Pull-to-refresh gestures, scrolling to the bottom and item clicks
 * feed these streams or open the tag feed. All subscriptions are bound to the activity lifecycle.
 */
package com.dalviza.melribex.tags;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.tags.TagApi;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerView;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TagActivity extends RxBaseActivity {

    /**
     * Key for the tag extra; start writes it and onCreate reads it.
     */
    public static final String EXTRA_TAG = ActivityConstants.extraName("TAG");
    /**
     * Two density-independent pixels, converted to pixels once when the class loads.
     */
    private static final int ITEM_SPACING = Graphics.dpToPx(2);
    @Bind(R.id.swipe) SwipeRefreshLayout swipeContainer;
    @Bind(R.id.feed) RecyclerView feed;
    TagApi tagApi;
    PaginatedData<Melribex> flipagrams;
    TagsAdapter adapter;
    String tag;
    GridLayoutManager layoutManager;
    List<Melribex> items = new ArrayList<>();

    public final Optional<String> getScreenName() {
        return Optional.of("Hashtag");
    }

    /**
     * Empty until onCreate has read the tag from the intent.
     */
    public final Optional<String> getScreenId() {
        return Optional.ofNullable(this.tag);
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        ButterKnife.bind(this);
        setTitle(null);
        configureActionBar(false, true);

        // The column count of 3 must match the modulo in the item decoration below.
        layoutManager = new GridLayoutManager(this, 3);
        adapter = new TagsAdapter(this, items);
        feed.setLayoutManager(layoutManager);
        feed.setAdapter(adapter);
        // Spacing between the three grid columns and below each row
        feed.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                // Only ImageView children get offsets set here; other child types are left as
                // passed in.
                if (view instanceof ImageView) {
                    outRect.bottom = ITEM_SPACING;
                    // Column comes from the layout position, e.g. position 4 gives 1 (middle, no
                    // side gaps) and position 3 gives 0 (right gap), so each gap between adjacent
                    // columns is exactly one ITEM_SPACING.
                    switch (parent.getChildLayoutPosition(view) % 3) {
                    case 0:
                        outRect.left = 0;
                        outRect.right = ITEM_SPACING;
                        break;
                    case 1:
                        outRect.left = 0;
                        outRect.right = 0;
                        break;
                    case 2:
                        outRect.left = ITEM_SPACING;
                        outRect.right = 0;
                        break;
                    }
                }
            }
        });

        tagApi = new TagApi(this);

        flipagrams = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.payloadMapper));

        tag = getIntent().getStringExtra(EXTRA_TAG);

        // Starting without a tag makes creation fail at this point.
        if (Strings.isEmpty(tag)) {
            throw new IllegalArgumentException("tag is empty");
        }
        setTitle("#" + tag);

        // Refresh: the spinner is shown on the main thread, and the first page is fetched with a
        // null anchor and saved as the first page on io. Control then returns to main to stop the
        // spinner and replace the cursor.
        flipagrams.refreshRequests.asObservable()
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeContainer))
            .observeOn(Schedulers.io())
            .flatMap(x -> tagApi.fetchPage(tag, (String) null).compose(errorLoggingTransformer()))
            .doOnNext(page -> tagApi.saveFirstPage(tag, page))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeContainer))
            .map(page -> page.cursor)
            .subscribe(flipagrams::setCursor);

        // Load more: the anchor is the last id of the current cursor, and requests whose cursor is
        // null are dropped. The fetched page is saved as the next page before the cursor is set.
        flipagrams.loadMoreRequests.asObservable()
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeContainer))
            .observeOn(Schedulers.io())
            .map(data -> data.cursor)
            .filter(Lambdas::isNotNull)
            .map(ApiCursor::getLast)
            .flatMap(lastMelribexId -> tagApi.fetchPage(tag, lastMelribexId).compose(errorLoggingTransformer()))
            .doOnNext(page -> tagApi.saveNextPage(tag, page))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeContainer))
            .map(page -> page.cursor)
            .subscribe(flipagrams::setCursor);

        // Lists with the same hash code as the previous emission are skipped. The lambda parameter
        // below shadows the field of the same name and is the new list.
        flipagrams.dataSubject.asObservable()
            .map(data -> data.data)
            .distinctUntilChanged(List::hashCode)
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(flipagrams -> {
                // Append only the new tail when the last shown item is still in the list; otherwise reload all
                boolean needsReload = true;
                // Example: 30 items shown, and the last one is found at k=29 in a new list of 60.
                // Then items 30–59 are appended, and the insert notice starts at j plus the
                // adapter's count of rows beyond its list.
                if (items.size() > 0) {
                    int j = items.size();
                    int k = flipagrams.indexOf(items.get(j - 1));
                    if (0 <= k && k < flipagrams.size() - 1) {
                        needsReload = false;
                        this.items.addAll(items.size(), flipagrams.subList(k + 1, flipagrams.size()));
                        adapter.notifyItemRangeInserted(j + (adapter.getItemCount() - adapter.flipagrams.size()), flipagrams.size() - (k + 1));
                    }
                }

                // Reload happens when nothing is shown, when the last shown item is gone, or when
                // no items follow it.
                if (needsReload) {
                    items.clear();
                    items.addAll(flipagrams);
                    adapter.notifyDataSetChanged();
                }
            });

        // Seeds the data from the stored query result for this tag; null results are dropped.
        tagApi.queryTag(tag)
            .filter(Lambdas::isNotNull)
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .observeOn(Schedulers.io())
            .subscribe(flipagrams::setDataFromQuery);

        // Issued after the refresh pipeline is subscribed, so the request has a listener.
        flipagrams.refresh();

        adapter.itemClicks.asObservable()
            .filter(Lambdas::isNotNull)
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .subscribe(melribex -> TagFeedActivity.start(this, tag, melribex));

        RxSwipeRefreshLayout.refreshes(swipeContainer)
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .subscribe(x -> flipagrams.refresh());

        // Loads more on downward scrolls once the last visible position reaches the final item.
        // distinctUntilChanged on the view at that position fires once per bottom view, not on
        // every scroll event, and hasMore stops requests when no pages remain.
        RxRecyclerView.scrollEvents(feed)
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .filter(e -> e.dy() > 0)
            .filter(e -> layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1)
            .distinctUntilChanged((e) -> {
                int i = layoutManager.findLastVisibleItemPosition();
                return layoutManager.findViewByPosition(i);
            })
            .map(x -> flipagrams)
            .filter(PaginatedData::hasMore)
            .subscribe(PaginatedData::loadMore);

        MetricsGlobals.applyProvider(this);
    }

    /**
     * Launches the screen with the given tag; an empty tag makes onCreate throw.
     */
    public static void start(Context context, String tag) {
        Intent i = new Intent(context, TagActivity.class);
        i.putExtra(EXTRA_TAG, tag);
        context.startActivity(i);
    }
}
