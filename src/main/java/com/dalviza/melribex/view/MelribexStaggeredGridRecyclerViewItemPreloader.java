package com.dalviza.melribex.view;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import com.dalviza.melribex.glide.RecyclerViewItemPreloader;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;

/**
 * A RecyclerViewItemPreloader that works with the MelribexStaggeredGridLayoutManager, using its
 * visible positions to drive the preloading.
 */
public class MelribexStaggeredGridRecyclerViewItemPreloader extends RecyclerViewItemPreloader {

    /**
     * We maintain these to remember what the last values passed on to the delegate were, so we
     * only pass along changes.
     */
    private int lastFirstVisible  = -1;
    private int lastVisibleRange  = -1;
    private int lastScrollOffset = -1;

    public MelribexStaggeredGridRecyclerViewItemPreloader(AbsListView.OnScrollListener delegate) {
        super(delegate);
    }
    
    @Override
    public final void onScrolled(RecyclerView rv, int deltaX, int deltaY) {
        MelribexStaggeredGridLayoutManager layoutManager = (MelribexStaggeredGridLayoutManager) rv.getLayoutManager();
        int[] firstVisibles = layoutManager.findFirstVisibleItemPositions(null);
        int firstVisible = 0;

        // Use the minimum over all columns for where the first visible item might be.
        for (int i = 0; i < firstVisibles.length; i++) {
            if (i == 0) {
                firstVisible = firstVisibles[i];
            } else {
                if (firstVisibles[i] < firstVisible) {
                    firstVisible = firstVisibles[i];
                }
            }
        }

        int[] lastVisibles = layoutManager.findLastVisibleItemPositions((int[]) null);
        int lastVisible = 0;
        for (int i = 0; i < lastVisibles.length; i++) {
            if (i == 0) {
                lastVisible = lastVisibles[i];
            } else {
                if (lastVisibles[i] > lastVisible) {
                    lastVisible = lastVisibles[i];
                }
            }
        }

        int visibleRange = Math.abs(firstVisible - lastVisible) + 1;
        int scrollOffset = layoutManager.getItemCount();

        if (firstVisible != lastFirstVisible || visibleRange != lastVisibleRange || scrollOffset != lastScrollOffset) {
            delegate.onScroll(null, firstVisible, visibleRange, scrollOffset);
            lastFirstVisible  = firstVisible;
            lastVisibleRange  = visibleRange;
            lastScrollOffset = scrollOffset;
        }

        /**
         * Record the furthest position the user has seen in the staggered grid for the impression metrics.
         */
        int[] positions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
        int max = positions[0];
        for (int i : positions) {
            max = Math.max(max, i);
        }

        StaggeredFeedGridImpressionMetricsHelper.getInstance().recordPosition(max);
    }

}
