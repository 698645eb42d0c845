/*
 * A RecyclerView that reports touches on empty space, where no item is under the finger, to a
 * single listener. Every touch is still passed on for normal scrolling and item handling.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClickableBackgroundRecyclerView extends RecyclerView {

    public static interface OnBackgroundClickedListener {
        public void onBackgroundClicked();
    }

    private OnBackgroundClickedListener backgroundClickListener;

    public ClickableBackgroundRecyclerView(Context context) {
        super(context);
    }

    public ClickableBackgroundRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableBackgroundRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Fires on the first press rather than on release, so a scroll that starts on empty space
        // also triggers the listener.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            View child = findChildViewUnder(e.getX(), e.getY());
            if (child == null) {
                if (backgroundClickListener != null) {
                    backgroundClickListener.onBackgroundClicked();
                }
            }
        }
        // The event is always forwarded, whether or not the listener ran, so scrolling and item
        // touches keep working.
        return super.dispatchTouchEvent(e);
    }

    public void setOnBackgroundClickedListener(OnBackgroundClickedListener listener) {
        backgroundClickListener = listener;
    }
}
