/*
 * Grid layout manager for a RecyclerView that always asks for extra layout space and turns off
 * predictive item animations. It also logs a warning instead of failing when laying out children
 * throws an index-out-of-range error.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dalviza.melribex.Log;

public class MelribexGridLayoutManager extends GridLayoutManager {
    public MelribexGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MelribexGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public MelribexGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final int getExtraLayoutSpace(RecyclerView.State state) {
        // A fixed 600 pixels, whatever the state, so items beyond the visible area are laid out
        // ahead of scrolling.
        return 600;
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the superclass call is caught and passed to Log.w, so
        // this returns normally.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("FG/MelribexGridLayoutManager", "Inconsistency detected", e);
        }
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        // Returning false keeps this manager out of the pre-layout pass that predictive animations
        // rely on.
        return false;
    }
}
