/*
 * Feeds paged Melribex data to a RecyclerView pager of detail views. setData must run on the main
 * thread; it swaps in the new data and either notifies a full change or, when the item at the
 * current position keeps its id and the item count is unchanged, rebinds only the visible view.
 * onBindViewHolder binds an item and touches its neighbours on an io thread so they are loaded
 * before the user swipes to them. Subclasses create the view holders.
 */
package com.dalviza.melribex.feed;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.cache.NetworkCacheService;
import com.dalviza.melribex.feed.v2.MelribexDetailViewV2;
import com.dalviza.melribex.util.Assertions;
import com.dalviza.melribex.view.FeedRecyclerViewPager;
import com.dalviza.melribex.widget.BasicViewHolder;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

public abstract class AbstractFeedAdapter extends RecyclerView.Adapter {

    protected PaginatedData<Melribex> paginatedData;
    protected FeedRecyclerViewPager feedPager;

    /**
     * Compared in setData with the incoming size to decide between a full notify and an in-place
     * rebind.
     */
    protected int lastItemCount = 0;        // Last known item count, used to determine how to manipulate the adapter

    public AbstractFeedAdapter(FeedRecyclerViewPager feedPager) {
        this.feedPager = feedPager;
    }

    public final void setData(PaginatedData<Melribex> data) {
        Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());

        // Find out if we have the same melribex at this position in both this and the incoming data.
        boolean newData = true;
        final int position = this.feedPager.getCurrentPosition();
        // A -1 position, a first call with no prior data, or a position past either list's end all
        // leave newData true.
        if (this.paginatedData != null && data != null && position != -1) {
            if (position < this.paginatedData.size() && position < data.size()) {
                final Melribex orig = this.paginatedData.data.get(position);
                final Melribex update = data.data.get(position);
                if (orig.getId().equals(update.getId())) {
                    newData = false;
                }
            }
        }

        // Update our internal copy
        this.paginatedData = data;

        // Example: at position 3 both lists hold id X and both have 10 items, so only view 3 is
        // rebound; if the new list has 12 items, everything is notified and lastItemCount becomes
        // 12.
        if (newData || data.size() != lastItemCount)
        {
            notifyDataSetChanged();
            lastItemCount = data.size();
        }
        else
        {
            // Safe to assume that we are looking at the same data at the current position
            final RecyclerView.LayoutManager mgr = this.feedPager.getLayoutManager();
            final Melribex melribex = data != null && data.data != null && position < data.data.size() ? data.data.get(position) : null;
            final MelribexDetailViewV2 view = (MelribexDetailViewV2) mgr.findViewByPosition(position);

            if (melribex != null && view != null) {
                view.setMelribex(melribex);
            }
        }
    }

    @Override
    public int getItemCount() {
        return paginatedData != null ? paginatedData.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes every holder wraps a MelribexDetailViewV2, as the subclass's onCreateViewHolder
        // must provide.
        BasicViewHolder<MelribexDetailViewV2> hax = (BasicViewHolder<MelribexDetailViewV2>) holder;
        Melribex melribex = paginatedData.data.get(position);

        hax.view.setMelribex(melribex);
        hax.view.setTag(melribex.getId() + "");

        // Lets make sure we're pre-loading next/prev swipes.
        warmCacheAt(position + 1);
        // At position 0 this asks for -1, which warmCacheAt's range check turns into a no-op.
        warmCacheAt(position - 1);

        NetworkCacheService.precache(melribex, hax.view.getWidth());
    }

    private void warmCacheAt(int index) {
        Observable.fromCallable((Callable<Boolean>) () -> {
                // The range is checked on the io thread against whatever paginatedData holds when
                // the callable runs.
                final boolean valid = paginatedData != null && index < paginatedData.size() && index >= 0;

                if (valid) {
                    // Touch the item so it gets loaded ahead of time
                    paginatedData.data.get(index);
                }

                return valid;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                (result) -> {
                    // Nothing to do on success
                },
                (t) -> {
                    // The result is ignored and only errors are logged.
                    Log.e("FG/AbstractFeedAdapter", "Error warming " + index);
                }
            );
    }
}
