package com.dalviza.melribex.view;

import android.widget.AbsListView;

import com.dalviza.melribex.concurrent.BitmapLoadTask;

/**
 * Holds the thumbnail loads of a grid or list while it is flung, and lets them go on once it
 * slows down or stops, so a fast scroll does not decode images that are already off screen.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            BitmapLoadTask.pause();
        } else {
            BitmapLoadTask.resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
