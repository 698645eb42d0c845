package com.dalviza.melribex;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Grid layout manager that survives IndexOutOfBoundsException from the superclass onLayoutChildren
 * and returns a fixed 600 from getExtraLayoutSpace.
 */
public class MelribexGridLayoutManager extends GridLayoutManager {

    private static final String TAG = MelribexGridLayoutManager.class.getName();

    public MelribexGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MelribexGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MelribexGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * An IndexOutOfBoundsException from super.onLayoutChildren is logged at debug level and swallowed instead of
     * crashing.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (java.lang.IndexOutOfBoundsException e) {
            Log.d(TAG, "Inconsistency detected", e);
        }
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Fixed value, returned regardless of state.
        return 600;
    }
}
