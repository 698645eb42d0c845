package com.dalviza.melribex.view;

import android.content.Context;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;

/**
 * {@link RecyclerView} that pages through full-size items: a scroll always settles with one item
 * filling the view.
 */
public class FeedRecyclerViewPager extends RecyclerView {

    /**
     * The page the pager last settled on, or was last sent to; -1 before any.
     */
    private int currentPosition = -1;

    private boolean singlePageFling;
    private SnapHelper snapHelper;

    public FeedRecyclerViewPager(Context context) {
        super(context);
        init();
    }

    public FeedRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSinglePageFling(false);
    }

    /**
     * With true, a fling moves at most one page; otherwise a fling may pass several pages and then
     * settles on the nearest one.
     */
    public void setSinglePageFling(boolean singlePageFling) {
        if (snapHelper != null && this.singlePageFling == singlePageFling) {
            return;
        }
        this.singlePageFling = singlePageFling;
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
        }
        snapHelper = singlePageFling ? new PagerSnapHelper() : new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public boolean isSinglePageFling() {
        return singlePageFling;
    }

    /**
     * The adapter position of the page that is shown: the laid-out item nearest the centre, or,
     * before layout, the page last scrolled to; -1 when there is none.
     */
    public int getCurrentPosition() {
        final View center = findCenterChild();
        if (center != null) {
            final int position = getChildAdapterPosition(center);
            if (position != NO_POSITION) {
                return position;
            }
        }
        return currentPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrentPosition(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            final View center = findCenterChild();
            if (center != null) {
                final int position = getChildAdapterPosition(center);
                if (position != NO_POSITION) {
                    setCurrentPosition(position);
                }
            }
        }
    }

    private void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * The child whose centre is closest to this view's centre, along the scroll direction.
     */
    private View findCenterChild() {
        final LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || getChildCount() == 0) {
            return null;
        }
        final boolean vertical = layoutManager.canScrollVertically();
        final int center = vertical
                ? getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2
                : getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int childCenter = vertical
                    ? (child.getTop() + child.getBottom()) / 2
                    : (child.getLeft() + child.getRight()) / 2;
            final int distance = Math.abs(childCenter - center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }
}
