package com.dalviza.melribex.util;

import android.support.v7.widget.RecyclerView;

public class SwipeDownFromTopDetector {

    /**
     * Called when the list, already at its top, is pulled down once more and let go.
     */
    public interface Listener {
        void onSwipeDownFromTop();
    }

    private final Listener listener;

    /**
     * How far the list is scrolled from its top, summed from the scroll deltas; 0 at the top.
     */
    private int offset = 0;

    /**
     * A list starts at its top, as if it had just scrolled up there and come to rest.
     */
    private State state = State.IDLE_AFTER_SCROLLING_UP;

    public SwipeDownFromTopDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Feed with the dy of RecyclerView.OnScrollListener.onScrolled.
     */
    public final void onScrolled(int dy) {
        offset = Math.max(0, offset + dy);
        if (dy > 0) {
            state = State.SCROLLING_DOWN;
        } else if (dy < 0) {
            state = State.SCROLLING_UP;
        }
    }

    /**
     * Feed with the RecyclerView scroll states (0 idle, 1 dragging, 2 settling).
     */
    public final void onScrollStateChanged(int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (state == State.IDLE_AFTER_SCROLLING_UP) {
                    state = State.DRAGGING_AFTER_SCROLLING_UP;
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (state == State.DRAGGING_AFTER_SCROLLING_UP) {
                    state = State.SETTLING_AFTER_SCROLLING_UP;
                }
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                final boolean pulledAtTop = state == State.DRAGGING_AFTER_SCROLLING_UP
                        || state == State.SETTLING_AFTER_SCROLLING_UP;
                state = offset == 0 ? State.IDLE_AFTER_SCROLLING_UP : State.SCROLLING_DOWN;
                if (pulledAtTop && offset == 0 && listener != null) {
                    listener.onSwipeDownFromTop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gesture phases the detector moves through as the list scrolls.
     */
    enum State {

        SCROLLING_DOWN,

        SCROLLING_UP,

        IDLE_AFTER_SCROLLING_UP,

        DRAGGING_AFTER_SCROLLING_UP,

        SETTLING_AFTER_SCROLLING_UP,
    }
}
