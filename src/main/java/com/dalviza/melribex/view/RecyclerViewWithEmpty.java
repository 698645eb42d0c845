package com.dalviza.melribex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.R;

/**
 * {@link android.support.v7.widget.RecyclerView} subclass that shows specified "empty" views when
 * there are zero items associated with the recycler view. Added R.styleable.RecyclerViewWithEmpty
 * to declare an empty layout layout view reference.
 */
public class RecyclerViewWithEmpty extends RecyclerView {
    /**
     * onChanged and the item range insert and remove notifications all refresh the empty view.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        /** Overridden to update the empty view visibility states */
        @Override
        public final void onChanged() {
            super.onChanged();
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyViewVisibility();
        }

    };

    private int emptyViewId;

    public RecyclerViewWithEmpty(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RecyclerViewWithEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RecyclerViewWithEmpty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /** Reads the empty view id attribute and sets up the empty layout view. */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.getTheme()
                                  .obtainStyledAttributes(attrs, R.styleable.RecyclerViewWithEmpty,
                                                          defStyle, 0);
            try {
                this.emptyViewId = a.getResourceId(R.styleable.RecyclerViewWithEmpty_recyclerEmptyA_emptyView, 0);
            } finally {
                a.recycle();
            }

            if (!isInEditMode()) {
                updateEmptyViewVisibility();
            }
        }
    }

    public void setEmptyView(View emptyView) {
        // Stores only the id, so the view must be findable by that id from the root. Visibility is
        // not refreshed until the next update.
        this.emptyViewId = emptyView.getId();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // The observer swap comes first, while getAdapter() still returns the old adapter for
        // unregistration.
        super.setAdapter(adapter);

        if (!isInEditMode()) {
            updateEmptyViewVisibility();
        }
    }

    /** Find the empty view from the view root and hide/show based upon the adapter item count */
    private void updateEmptyViewVisibility() {
        // An id of 0 means none is configured, and this view's visibility is then left untouched.
        if (emptyViewId != 0) {
            final boolean emptyInEditMode = isInEditMode()
                    || getAdapter() == null || getAdapter().getItemCount() == 0;
            // Searched from the root on every update, so the empty view can sit anywhere in the
            // window's hierarchy. If it is not found, only this view's visibility changes.
            View emptyView = getRootView().findViewById(emptyViewId);
            if (emptyView != null) {
                emptyView.setVisibility(emptyInEditMode ? View.VISIBLE : View.GONE);
            }

            // This view and the empty view always get opposite visibility. In edit mode the empty
            // view is the one shown.
            setVisibility(emptyInEditMode ? View.GONE : View.VISIBLE);
        }
    }
}
