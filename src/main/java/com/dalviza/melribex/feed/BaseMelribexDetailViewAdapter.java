/*
 * Base for detail-view adapters, holding an optional swipe-for-next listener and two position
 * fields, with the pending one starting at -1, for subclasses to use.
 */
package com.dalviza.melribex.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalviza.melribex.widget.BasicViewHolder;

abstract class BaseMelribexDetailViewAdapter extends RecyclerView.Adapter<BasicViewHolder<View>> {

    OnSwipeForNextListener swipeListener;

    int position = 0;
    int pendingPosition = -1;

    public void setSwipeListener(OnSwipeForNextListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public interface OnSwipeForNextListener {
        void onSwipeForNext();
    }
}
