package com.dalviza.melribex;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Linear layout manager that swallows IndexOutOfBoundsException from the superclass onLayoutChildren.
 */
public class MelribexLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = MelribexLinearLayoutManager.class.getName();

    public MelribexLinearLayoutManager(Context context) {
        super(context);
    }

    public MelribexLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MelribexLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The exception is logged at debug level, and this layout pass ends without rethrowing.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (java.lang.IndexOutOfBoundsException e) {
            Log.d(TAG, "Inconsistency detected", e);
        }
    }
}
