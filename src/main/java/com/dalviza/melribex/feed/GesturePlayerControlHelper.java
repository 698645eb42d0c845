/*
 * Turns touches on a video view into playback control: taps, double taps, long presses and
 * releases go to optional callbacks, clear horizontal flings go to slide callbacks, and horizontal
 * drags become seeks on the MediaPlayerControl. Listener is both the GestureDetector callback and,
 * once attach runs, the view's touch listener. Each event therefore passes through the detector
 * first, and through onTouch's own switch only if the detector leaves it unconsumed. While
 * playback is paused, drags after a long press are fed to onScroll by hand. Scrubbing is shared
 * through the FeedScrollingCoordinator singleton, which is set to SCRUBBING while seeking and back
 * to DEFAULT on release.
 */
package com.dalviza.melribex.feed;

import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import com.jakewharton.rxrelay.PublishRelay;

public class GesturePlayerControlHelper {

    private GestureDetector gestureDetector = null;

    Listener listener = new Listener();

    /**
     * Set by onScroll when the coordinator was in the default or scrubbing state; cleared, with a
     * reset to DEFAULT, on the next up or cancel.
     */
    private boolean scrubbing = false;

    GesturePlayerControlHelper.OnVideoTapListener tapListener = null;
    GesturePlayerControlHelper.OnVideoLongPressListener longPressListener = null;
    GesturePlayerControlHelper.OnVideoDoubleTapListener doubleTapListener = null;
    GesturePlayerControlHelper.OnVideoReleaseTouchListener releaseTouchListener = null;
    /**
     * These three are package-visible and have no setters here; while null, onDown reports the
     * down as handled and flings call nothing.
     */
    GestureViewControlHelper.OnDownListener downListener = null;
    GestureViewControlHelper.OnLeftSlideListener leftSlideListener = null;
    GestureViewControlHelper.OnRightSlideListener rightSlideListener = null;

    private FeedScrollingCoordinator scrollingCoordinator = null;

    PublishRelay<Pair<Long, Long>> seekRelay = PublishRelay.create();
    final View view;
    private final MediaController.MediaPlayerControl mediaControl;

    private final boolean tapEnabled;
    private final boolean seekEnabled;

    public GesturePlayerControlHelper(View view, MediaController.MediaPlayerControl mediaControl, boolean seekEnabled) {
        this.view = view;
        this.mediaControl = mediaControl;

        this.tapEnabled = true;
        this.seekEnabled = seekEnabled;

        this.gestureDetector = new GestureDetector(view.getContext(), this.listener);

        this.scrollingCoordinator = FeedScrollingCoordinator.getInstance();
    }

    /**
     * Starts reading the touches of the view this helper was made for.
     */
    public final void attach() {
        view.setOnTouchListener(listener);
    }

    public final void setOnVideoTapListener(OnVideoTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public final void setOnVideoDoubleTapListener(OnVideoDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    public final void setOnVideoLongPressListener(OnVideoLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public final void setOnVideoReleaseTouchListener(OnVideoReleaseTouchListener releaseTouchListener) {
        this.releaseTouchListener = releaseTouchListener;
    }

    /**
     * The (duration, position) pairs in milliseconds sent before each seek made by scrubbing.
     */
    public final rx.Observable<Pair<Long, Long>> progressObservable() {
        return seekRelay.asObservable();
    }

    /**
     * The fields below carry state between the detector's callbacks and onTouch within one
     * gesture, and onDown resets them.
     */
    class Listener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private float lastX = 0f;
        private float downX;
        private float downY;
        private boolean flingConsumed;
        /**
         * Set by onLongPress only when a longPressListener is registered, and cleared by onDown;
         * without that listener, dragging never seeks through onTouch.
         */
        private boolean longPressed = false;

        @Override public boolean onDoubleTap(MotionEvent e) {
            if (doubleTapListener != null) {
                return doubleTapListener.onDoubleTap();
            }
            return false;
        }

        /**
         * The detector sees each event first. Only events it does not consume drive long-press
         * scrubbing and release handling; those and the down event update lastX.
         */
        @Override public boolean onTouch(View v, MotionEvent event) {
            if( gestureDetector.onTouchEvent(event) ) {
                return true;
            } else {
                switch( event.getAction() ) {
                    case MotionEvent.ACTION_MOVE:
                        // distanceX is previous minus current x, the detector's own convention, so
                        // a leftward move is positive and seeks backward.
                        if ( mediaControl.isPlaying() == false && longPressed ) {
                            scrollingCoordinator.setState(FeedScrollingCoordinator.State.SCRUBBING);
                            float distanceX = lastX - event.getX();
                            float distanceY = event.getY();
                            onScroll(null, null, distanceX, distanceY);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Only a gesture in which onScroll set scrubbing resets the coordinator;
                        // the boolean returned by onRelease is ignored.
                        if( scrubbing ) {
                            scrubbing = false;
                            scrollingCoordinator.setState(FeedScrollingCoordinator.State.DEFAULT);
                        }

                        if( releaseTouchListener != null ) {
                            releaseTouchListener.onRelease();
                        }
                        break;
                }
                lastX = event.getX();
                return false;
            }
        }

        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean scrolling = false;
            if( scrollingCoordinator.isDefaultOrScrubbing() ) {
                scrollingCoordinator.setState(FeedScrollingCoordinator.State.SCRUBBING);
                scrubbing = true;
            }
            // The coordinator state is checked again after setState, so a seek needs a player
            // control, seekEnabled and the coordinator still in default or scrubbing.
            if (mediaControl != null && scrollingCoordinator.isDefaultOrScrubbing() && seekEnabled) { // scrolling video
                // The drag is scaled by view width to a share of the whole video: width 1000 px,
                // distanceX 100, duration 60000 ms and position 30000 ms give ratio 0.1 and a seek
                // to 30000 - 6000 = 24000.
                final float ratio = distanceX / view.getWidth();
                final int duration = mediaControl.getDuration();
                final int currentInMillis = mediaControl.getCurrentPosition();

                // Emitted before the range check, so a pair with a negative duration or position
                // is still sent even though no seek follows.
                seekRelay.call(new Pair<Long, Long>((long) duration, (long) currentInMillis));

                if (currentInMillis >= 0 && duration >= 0) {
                    int seekInMillis = currentInMillis - (int) (duration * ratio);
                    if (seekInMillis < 0) {
                        seekInMillis = 0;
                    } else if (seekInMillis > duration) {
                        seekInMillis = duration;
                    }
                    mediaControl.seekTo(seekInMillis);
                    scrolling = true;
                }

            }
            return scrolling;
        }

        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!tapEnabled) {
                return false;
            }
            if (tapListener != null) {
                tapListener.onTap();
            }
            return true;
        }

        @Override public boolean onDown(MotionEvent e) {
            longPressed = false;
            flingConsumed = false;
            lastX = e.getX();
            downX = 0;
            downY = 0;
            // Without a downListener the down counts as handled; this result is what the detector,
            // and so onTouch, returns for the down event.
            return downListener != null ? downListener.onDown(view) : true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longPressListener != null) {
                longPressListener.onLongPress();
                longPressed = true;
            }
            super.onLongPress(e);
        }

        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // flingConsumed limits each gesture to one slide until the next onDown.
            if (e1 == null || e2 == null || flingConsumed) {
                return false;
            }
            float deltaX = e2.getX() - e1.getX();
            // Thresholds are in pixels and pixels per second: start x 300, end x 100, dy 20 and
            // velocity -800 give deltaX -200 and a left slide.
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
            // Always false, so an up that ends a fling is not consumed by the detector and
            // onTouch's release handling still runs.
            return false;
        }
    }


    public interface OnVideoDoubleTapListener {
        boolean onDoubleTap();
    }

    public interface OnVideoTapListener {
        void onTap();
    }


    public interface OnVideoLongPressListener {
        void onLongPress();
    }

    public interface OnVideoReleaseTouchListener {
        boolean onRelease();
    }

}
