package com.dalviza.melribex.feed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.view.PosterAssetView;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed context backed by a RecyclerView with a staggered grid layout.
 */
public abstract class StaggeredGridFeedContext implements FeedContext {
    private RecyclerView     recyclerView;
    /**
     * findPosition excludes header rows. This offset is added when looking up or scrolling to the
     * child view.
     */
    private int              headerOffset;
    private BehaviorRelay<List<Melribex>> itemsRelay = BehaviorRelay.create(new ArrayList<>());

    public StaggeredGridFeedContext(RecyclerView recyclerView) {
        this(recyclerView, 0);
    }

    public StaggeredGridFeedContext(RecyclerView recyclerView, int headerOffset) {
        this.recyclerView = recyclerView;
        this.headerOffset = headerOffset;
    }

    /**
     * Returns the data index of the melribex, or a negative value when it is absent.
     */
    public abstract int findPosition(String melribexId);

    @Override
    public final BehaviorRelay<List<Melribex>> getFlipagramsRelay() {
        return itemsRelay;
    }

    @Override
    public final PosterAssetView getPosterView(String melribexId) {
        int position = findPosition(melribexId);
        if (position < 0) return null;

        View view = recyclerView.getLayoutManager().findViewByPosition(position + headerOffset);
        // Headers, other view types and items not laid out give null.
        if (view == null || !(view instanceof MelribexPreviewView)) return null;

        MelribexPreviewView previewView = (MelribexPreviewView) view;
        return previewView.coverImage;
    }

    @Override
    public final void scrollToMelribex(String melribexId) {
        // Any layout manager other than StaggeredGridLayoutManager throws ClassCastException here.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

        int position = findPosition(melribexId);
        if (position >= 0) {
            position += headerOffset;
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                // Center the item vertically
                layoutManager.scrollToPositionWithOffset(position, (recyclerView.getHeight() - view.getHeight()) / 2);
            } else {
                // Used when the item has no laid-out view to measure.
                layoutManager.scrollToPosition(position);
            }
        }
    }

}
