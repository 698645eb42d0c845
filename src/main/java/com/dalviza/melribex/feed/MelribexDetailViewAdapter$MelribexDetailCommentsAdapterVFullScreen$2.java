/*
 * Records scroll state into the comments screen on every RecyclerView scroll callback: whether
 * vertical movement stopped, and a position read from the layout manager.
 */
package com.dalviza.melribex.feed;

import android.support.v7.widget.RecyclerView;

import com.dalviza.melribex.widget.MelribexLinearLayoutManager;

class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$2
extends RecyclerView.OnScrollListener {
    final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen this$0;
    final MelribexLinearLayoutManager val$linearLayoutManager;

    MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$2(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen screen, MelribexLinearLayoutManager melribexLinearLayoutManager) {
        this.this$0 = screen;
        this.val$linearLayoutManager = melribexLinearLayoutManager;
    }

    @Override // android.support.v7.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
        // The third argument is the vertical delta, so a horizontal-only or layout-triggered
        // callback with dy of 0 sets scrollIdle to true.
        this.this$0.scrollIdle = i2 == 0;
        // Refreshed on each callback, so firstVisiblePosition reflects the layout manager's latest
        // l() value.
        this.this$0.firstVisiblePosition = this.val$linearLayoutManager.l();
    }
}
