/*
 * Turns gestures from a GestureLayout into filter and camera actions. The constructor calls
 * attachView, which registers this object as the layout's listener. Every callback first offers
 * the event to delegateGestureListener, and any event it does not consume goes to filterCallback
 * or is rejected. A horizontal drag builds up fraction through onScroll, and onFling passes it to
 * switchFilter and resets it. The caller toggles switchFilterAnimationRunning so that drags and
 * flings are ignored while a filter switch animates.
 */
package com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.defult;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.ss.android.ugc.live.shortvideo.IComponent;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.tools.edit.view.infosticker.edit.GestureLayout;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.IGesturePresenter;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.detector.MoveGestureDetector;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.detector.RotateGestureDetector;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.BaseGestureListener;

/**
 * Filter默认的手势操作实现类, 手势先交给代理监听器处理，未被消费的转发至{@link #filterCallback}
 */
public class DefaultGesturePresenter implements GestureLayout.OnGestureListener, IGesturePresenter {

    private GestureLayout editView;
    /**
     * While true, onScroll and onFling return false without touching fraction or filterCallback.
     */
    private boolean switchFilterAnimationRunning;
    //调用方可传入一个实现了BaseGestureListener的代理实例，用于 需要复写 BaseGestureListener 少数方法的情景下，因为filterCallback已经被用于filter的手势处理
    private BaseGestureListener delegateGestureListener = new BaseGestureListener.Adapter();
    //fraction 表示 viewpager滑动偏移量的百分比，范围是 -1 到 1
    private float fraction = 0;
    /**
     * Receives every scroll, fling, tap, double tap and scale gesture that the delegate leaves
     * unconsumed.
     */
    private GestureDelegate filterCallback;
    private int touchSlop;//滑动的阈值

    public DefaultGesturePresenter(GestureDelegate filterCallback, View editView) {
        this.filterCallback = filterCallback;
        attachView(editView);
        // Uses the paging touch slop from the application context, the distance a drag must exceed
        // before onScroll treats it as a filter swipe.
        touchSlop = ViewConfiguration.get(ShortVideoContext.getGraph(IComponent.class).getLiveStreamService().getApplicationContext()).getScaledPagingTouchSlop();
    }

    @Override
    public void attachView(View v) {
        // Any view that is not a GestureLayout is ignored, so editView keeps its previous value,
        // which is null when called from the constructor.
        if (v instanceof GestureLayout) {
            this.editView = ((GestureLayout) v);
            editView.setOnGestureListener(this);
        }
    }

    @Override
    public void disAttachView() {
        // Expects attachView to have been given a GestureLayout, because editView is dereferenced
        // without a check.
        editView.setOnGestureListener(null);
    }

    @Override
    public void bindProtectView(View view) {
        if (view != null && editView != null) {
            // Posted to the view's queue so that getBottom is read after pending layout work and
            // not before the view has been measured.
            editView.post(new Runnable() {
                @Override
                public void run() {
                    editView.setProtectY(view.getBottom());
                }
            });
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The delegate gets the first chance, and a true result skips the filter swipe entirely.
        if (delegateGestureListener != null && delegateGestureListener.onScroll(e1, e2, distanceX, distanceY)) {
            return true;
        }

        boolean isConsumeEvent = true;//事件是否被消耗，默认消耗掉
        // The drag must be wider than the slop and wider than it is tall. For example, with a slop
        // of 24, dx 60 and dy 20 scroll the filter, but dx 60 and dy 70 do not.
        if ((int) Math.abs(e1.getX() - e2.getX()) > touchSlop && (int) Math.abs(e1.getX() - e2.getX()) > (int) Math.abs(e1.getY() - e2.getY()) && !switchFilterAnimationRunning) {
            // distanceX is scaled by the layout width and accumulated. A 54 px step on a 1080 px
            // view adds 0.05, and the total is clamped to [-1, 1].
            fraction += distanceX / editView.getWidth();
            fraction = Math.min(fraction, 1f);
            fraction = Math.max(fraction, -1f);
            filterCallback.scrollToFilterViewPager(fraction);
        } else {
            isConsumeEvent = false;
        }
        return isConsumeEvent;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (delegateGestureListener != null && delegateGestureListener.onFling(e1, e2, velocityX, velocityY)) {
            return true;
        }

        boolean isConsumeEvent = true;
        if (!switchFilterAnimationRunning) {
            // Gets the fling velocity together with the offset built up by earlier scrolls;
            // fraction is then reset so the next swipe starts from 0.
            filterCallback.switchFilter(velocityX, fraction);
            fraction = 0;
        } else {
            isConsumeEvent = false;
        }
        return isConsumeEvent;
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A tap is always reported as consumed, and the callback focuses the camera only when the
        // delegate declines it.
        if (delegateGestureListener == null || !delegateGestureListener.onSingleTapConfirmed(e)) {
            filterCallback.cameraFocus(e);
        }
        return true;
    }

    @Override
    public boolean onDoubleClick(MotionEvent e) {
        // A double tap not taken by the delegate switches between front and rear camera and is
        // reported through mobCameraDoubleTap.
        if (delegateGestureListener == null || !delegateGestureListener.onDoubleClick(e)) {
            filterCallback.switchFrontRearCamera();
            filterCallback.mobCameraDoubleTap();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (delegateGestureListener != null && delegateGestureListener.onScaleBegin(detector)) {
            return true;
        }
        return filterCallback.onScaleBegin(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (delegateGestureListener != null && delegateGestureListener.onScale(detector)) {
            return true;

        }
        // The factor-only overload is tried first and may consume the event; otherwise the
        // detector overload decides the result.
        if (filterCallback.onScale(detector.getScaleFactor())) {
            //此处允许在外界消费
            return true;
        }
        return filterCallback.onScale(detector);
    }

    @Override
    public boolean onScaleEnd(float scaleFactor) {
        // The callback is told the scale ended before the delegate is asked, so it runs even when
        // the delegate consumes the event.
        filterCallback.onScaleEnd(scaleFactor);
        if (delegateGestureListener != null && delegateGestureListener.onScaleEnd(scaleFactor)) {
            return true;
        }
        return false;
    }

    /**
     * Rotation, move, down, up and pointer events reach only the delegate; without a delegate, or
     * when it declines, they return false.
     */
    @Override
    public boolean onRotationBegin(RotateGestureDetector detector) {
        if (delegateGestureListener != null && delegateGestureListener.onRotationBegin(detector)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onRotation(float detectAngle) {
        if (delegateGestureListener != null && delegateGestureListener.onRotation(detectAngle)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onRotationEnd(float detectAngle) {
        if (delegateGestureListener != null && delegateGestureListener.onRotationEnd(detectAngle)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (delegateGestureListener != null && delegateGestureListener.onDown(e)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        if (delegateGestureListener != null && delegateGestureListener.onUp(e)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onPointerDown() {
        if (delegateGestureListener != null && delegateGestureListener.onPointerDown()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onPointerUp() {
        if (delegateGestureListener != null && delegateGestureListener.onPointerUp()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector) {
        if (delegateGestureListener != null && delegateGestureListener.onMove(detector)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, float translateX, float translateY) {
        if (delegateGestureListener != null && delegateGestureListener.onMoveBegin(detector, translateX, translateY)) {
            return true;
        }
        return false;
    }

    @Override
    public void onMoveEnd(MoveGestureDetector detector) {
        // No result is returned, so the delegate is simply notified when it exists.
        if (delegateGestureListener != null) {
            delegateGestureListener.onMoveEnd(detector);
        }
    }

    /**
     * Overwrites the accumulated swipe offset that the next onScroll adds to and onFling passes
     * on.
     */
    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    public float getFraction() {
        return fraction;
    }

    /**
     * While set to true, drags and flings fall through as unconsumed.
     */
    public void setSwitchFilterAnimationRunning(boolean switchFilterAnimationRunning) {
        this.switchFilterAnimationRunning = switchFilterAnimationRunning;
    }

    public BaseGestureListener getDelegateGestureListener() {
        return delegateGestureListener;
    }

    /**
     * Null is accepted; each callback checks for it and falls back to filterCallback or false.
     */
    public void setDelegateGestureListener(BaseGestureListener delegateGestureListener) {
        this.delegateGestureListener = delegateGestureListener;
    }

}
