/*
 * Tracks touches on a plain view: horizontal flings become left or right slide callbacks, the
 * first touch goes to an optional down callback, and double taps go to the double-tap callback.
 * Scrolls and long-press drags only move the shared FeedScrollingCoordinator into SCRUBBING, and
 * the next up or cancel returns it to DEFAULT. Listener serves as both the detector callback and,
 * after attachListener, the view's touch listener, so the detector sees each event before
 * onTouch's switch.
 */
package com.dalviza.melribex.feed;

import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jakewharton.rxrelay.PublishRelay;

public class GestureViewControlHelper {

    private GestureDetector gestureDetector = null;

    private Listener listener = new Listener();

    /**
     * True from a scroll that found the coordinator in default or scrubbing until the next up or
     * cancel, which then resets it to DEFAULT.
     */
    private boolean scrubbing = false;

    private OnTapListener tapListener = null;
    private OnLongPressListener longPressListener = null;
    private OnDoubleTapListener doubleTapListener = null;
    private OnReleaseTouchListener releaseTouchListener = null;
    private OnDownListener downListener = null;
    private OnLeftSlideListener leftSlideListener = null;
    /**
     * Public, so callers assign it directly; while it is null, a rightward fling calls nothing.
     */
    public OnRightSlideListener rightSlideListener = null;

    private FeedScrollingCoordinator scrollingCoordinator = null;

    private PublishRelay<Pair<Long, Long>> seekRelay = PublishRelay.create();
    private final View view;
    /**
     * The constructor fixes this at false, and onScroll reports a scroll as handled only when it
     * is true.
     */
    private final boolean slidable;

    public GestureViewControlHelper(View view) {
        this.view = view;
        this.slidable = false;

        this.gestureDetector = new GestureDetector(view.getContext(), this.listener);

        this.scrollingCoordinator = FeedScrollingCoordinator.getInstance();
    }

    public final void attachListener() {
        view.setOnTouchListener(listener);
    }

    private class Listener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        /**
         * Holds the x of the last event that reached onTouch's switch; unlike in the player
         * helper, onDown does not set it.
         */
        private float lastX = 0f;
        private boolean flingConsumed;
        /**
         * Set by onLongPress only when a longPressListener is present; while it is true,
         * unconsumed moves are passed to onScroll.
         */
        private boolean longPressed = false;

        @Override public boolean onDoubleTap(MotionEvent e) {
            if (doubleTapListener != null) {
                return doubleTapListener.onDoubleTap();
            }
            return false;
        }

        @Override public boolean onTouch(View v, MotionEvent event) {
            if( gestureDetector.onTouchEvent(event) ) {
                return true;
            } else {
                switch( event.getAction() ) {
                    case MotionEvent.ACTION_MOVE:
                        // There is no paused check here, unlike the player helper; distanceX is
                        // previous minus current x, so it is positive for a leftward move.
                        if ( longPressed ) {
                            scrollingCoordinator.setState(FeedScrollingCoordinator.State.SCRUBBING);
                            float distanceX = lastX - event.getX();
                            float distanceY = event.getY();
                            onScroll(null, null, distanceX, distanceY);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Only a gesture in which onScroll set scrubbing returns the coordinator
                        // to DEFAULT, so a gesture that never scrolled leaves the shared state
                        // alone.
                        if( scrubbing ) {
                            scrubbing = false;
                            scrollingCoordinator.setState(FeedScrollingCoordinator.State.DEFAULT);
                        }

                        if( releaseTouchListener != null ) {
                        }
                        break;
                }
                lastX = event.getX();
                return false;
            }
        }

        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean scrolling = false;
            // Any scroll, whether from the detector or from a long-press drag, puts the
            // coordinator into SCRUBBING while it is in the default or scrubbing state.
            if( scrollingCoordinator.isDefaultOrScrubbing() ) {
                scrollingCoordinator.setState(FeedScrollingCoordinator.State.SCRUBBING);
                scrubbing = true;
            }
            if (scrollingCoordinator.isDefaultOrScrubbing() && slidable) {
                scrolling = true;
            }
            return scrolling;
        }

        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override public boolean onDown(MotionEvent e) {
            longPressed = false;
            flingConsumed = false;
            // Without a downListener the down counts as handled, which is what onTouch then
            // returns for it.
            return downListener != null ? downListener.onDown(view) : true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longPressListener != null) {
                longPressed = true;
            }
            super.onLongPress(e);
        }

        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Uses the same thresholds as the player helper: vertical travel under 100 px,
            // horizontal travel over 100 px and horizontal speed over 50 px/s, with one slide per
            // gesture.
            if (e1 == null || e2 == null || flingConsumed) {
                return false;
            }
            float deltaX = e2.getX() - e1.getX();
            if (Math.abs(e2.getY() - e1.getY()) < 100) {
                if (Math.abs(deltaX) > 100 ) {
                    if ( Math.abs(velocityX) > 50) {
                        flingConsumed = true;
                        if (deltaX > 0) {
                            if (rightSlideListener != null) {
                                rightSlideListener.onSlideRight(view);
                            }
                        } else {
                            if (leftSlideListener != null) {
                                leftSlideListener.onSlideLeft(view);
                            }
                        }
                    }
                }
            }
            // Always false, so an up that ends a fling is not consumed and onTouch's up handling
            // still runs.
            return false;
        }
    }


    public interface OnDoubleTapListener {
        boolean onDoubleTap();
    }

    public interface OnTapListener {
    }


    public interface OnLongPressListener {
    }

    public interface OnReleaseTouchListener {
    }

    public interface OnDownListener {
        boolean onDown(View v);
    }

    public interface OnLeftSlideListener {
        void onSlideLeft(View view);
    }

    public interface OnRightSlideListener {
        void onSlideRight(View view);
    }



}
