/*
 * A staggered grid layout manager that turns off predictive item animations, logs an index error
 * during layout instead of crashing, and makes vertical scrolling depend on a flag.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.dalviza.melribex.Log;

public class MelribexStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    /**
     * Starts true, so vertical scrolling follows the superclass until the flag is cleared.
     */
    private boolean layoutEnabled = true;

    public MelribexStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public MelribexStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        // Returning false means item changes are animated without the predictive pre-layout pass.
        return false;
    }


    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When this throws, the rest of that layout pass is skipped and only a warning is
            // logged.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Inconsistent view holder positions are logged instead of crashing
            Log.warn("FG/MelribexStaggeredGridLayoutManager", "We had an issue with the inconsistency detected, invalid view holder position");
        }
    }

    // Only defers to the default behaviour while the flag is set
    @Override
    public final boolean canScrollVertically() {
        return layoutEnabled && super.canScrollVertically();
    }
}
