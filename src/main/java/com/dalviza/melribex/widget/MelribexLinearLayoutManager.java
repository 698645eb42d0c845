package com.dalviza.melribex.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.feed.FeedScrollingCoordinator;

public class MelribexLinearLayoutManager extends LinearLayoutManager {
    /**
     * Off by default, which makes canScrollVertically match the superclass. It is read on every call, so a change
     * applies from the next call.
     */
    public boolean feedScrollCheckEnabled = false;

    public MelribexLinearLayoutManager(Context context) {
        super(context);
    }

    public MelribexLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MelribexLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Other exception types still propagate to the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // ignore bad access exceptions for "inconsistency detected"
            Log.w("FG/MelribexLinearLayoutManager", "Inconsistency detected", e);
        }
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public final boolean canScrollVertically() {
        if (feedScrollCheckEnabled) {
            // When enabled, the feed scrolling coordinator must also allow it
            FeedScrollingCoordinator currentFeedScrollingCoordinator = FeedScrollingCoordinator.getInstance();

            // isDefault() is checked first, so super.canScrollVertically() is not called while the coordinator is
            // not in its default state.
            return currentFeedScrollingCoordinator.isDefault() && super.canScrollVertically();
        } else {
            return super.canScrollVertically();
        }
    }
}
