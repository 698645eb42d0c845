/*
 * Adapts RecyclerView scroll-state callbacks to an AbsListView.OnScrollListener. Each RecyclerView
 * state is translated to its list-view equivalent and forwarded to the delegate.
 */
package com.dalviza.melribex.glide;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

public abstract class RecyclerViewItemPreloader extends RecyclerView.OnScrollListener {
    public RecyclerViewItemPreloader(AbsListView.OnScrollListener delegate) {
        this.delegate = delegate;
    }

    public final AbsListView.OnScrollListener delegate;

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Any state outside the three cases below is forwarded as Integer.MIN_VALUE.
        int inNewState = Integer.MIN_VALUE;

        switch (newState)
        {
            case RecyclerView.SCROLL_STATE_IDLE:
                inNewState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                inNewState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                inNewState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;
        }

        // The view argument is always null, so the delegate's onScrollStateChanged must not use
        // it.
        this.delegate.onScrollStateChanged(null, inNewState);
    }
}
