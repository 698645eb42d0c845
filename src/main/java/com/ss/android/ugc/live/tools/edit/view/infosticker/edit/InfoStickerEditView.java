/*
 * Draws the stickers held by an InfoStickerManager over a video preview and turns touch gestures
 * into selecting, moving, scaling, rotating, deleting and time-editing them. init must run before
 * the sticker, touch and drawing methods, since it builds the manager, a GestureLayout overlay and
 * a DefaultGesturePresenter that routes gestures to the inner GestureHandler; addGestureLayout
 * then puts the overlay into a container. Each gesture resets touchTarget on down and fills it by
 * hit-testing the stickers shown at the editor's position. The move, scale and rotate callbacks
 * act on that target, and the end callbacks restore the selection or time and clear it 300 ms
 * later. Every draw posts a task that drops the selection once its edit box has been shown for 3
 * seconds.
 */
package com.ss.android.ugc.live.tools.edit.view.infosticker.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bytedance.common.utility.CollectionUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.ugc.live.shortvideo.model.InfoStickerModel;
import com.ss.android.ugc.live.shortvideo.model.WorkModel;
import com.ss.android.ugc.live.shortvideo.widget.ExtraUIUtil;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.BaseGestureListener;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.detector.MoveGestureDetector;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.detector.RotateGestureDetector;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.defult.DefaultGesturePresenter;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.defult.GestureDelegate;
import com.ss.android.ugc.live.tools.edit.view.infosticker.utils.GeometryUtils;
import com.ss.android.ugc.live.tools.edit.view.infosticker.utils.SafeHandler;
import com.ss.android.ugc.live.tools.edit.view.infosticker.utils.ScreenUtils;
import com.ss.android.vesdk.VEEditor;
import com.ss.android.vesdk.VESize;

public class InfoStickerEditView extends View {
    /**
     * Values of TouchTarget.hitType; getHitOperation returns -1 when no icon was hit.
     */
    public static final int HIT_CONTENT = 0;
    public static final int HIT_ICON_DELETE = 1;
    public static final int HIT_ICON_TIME = 2;
    public static final int HIT_ICON_ROTATE = 3;

    /**
     * Values of touchAction. It is reset to TOUCH_NO_CONSUMED on each down, set to CLICK by a
     * quick tap, and set to FINGERS by any move, scale or rotate step on a target.
     */
    public static final int TOUCH_NO_CONSUMED = -1;
    public static final int TOUCH_CONSUMED_CLICK = 1;
    public static final int TOUCH_CONSUMED_FINGERS = 2;

    /**
     * Time of the last down; onUp treats a release less than 200 ms later as a tap.
     */
    private long downTime;
    private SafeHandler safeHandler;
    private int touchAction;
    private VEEditor editor;
    private InfoStickerManager stickerManager;

    private WorkModel workModel;
    private int surfaceWidth;

    private int surfaceHeight;
    private int deltaHorizon;
    private int deltaVertical;

    private DefaultGesturePresenter gesturePresenter;
    private GestureLayout gestureLayout;

    private TimeEditCallback<InfoStickerItem> timeEditCallback;
    private Point touchPoint;
    private boolean editEnabled = true;

    /**
     * The sticker a gesture acts on, which part of it was hit, and whether its operation tools
     * were drawn when it was picked.
     */
    static class TouchTarget {
        InfoStickerItem sticker;
        int hitType;
        boolean operable;

        /**
         * Only the sticker is cleared; hitType and operable keep stale values, and every reader
         * checks sticker for null before using them.
         */
        public void reset() {
            this.sticker = null;
        }
    }

    private TouchTarget touchTarget = new TouchTarget();

    /**
     * Checks the selected sticker's age again rather than relying on the delay. If the box was
     * last shown 1200 ms ago, it posts itself again for 1800 ms; at 3000 ms or more it cancels the
     * selection and redraws. With no selection it does nothing.
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (stickerManager != null) {
                InfoStickerItem selectedItem = stickerManager.getSelectedItem();
                if (selectedItem != null) {
                    long leave = System.currentTimeMillis() - selectedItem.getLastEditBoxShowTime();
                    if (leave >= 3000) {
                        Logger.e("wht_time", "dismiss edit box ");
                        stickerManager.cancelCurrentStickerSelectState();
                        InfoStickerEditView.this.invalidate();
                    } else {
                        safeHandler.postDelayed(dismissTask, 3000 - leave);
                    }
                }
            }
        }
    };

    public InfoStickerEditView(Context context) {
        super(context);
    }

    public InfoStickerEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoStickerEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * stickerManager, gesturePresenter and the overlay are created here. The surface metrics are
     * read from the editor right away if they are still zero.
     */
    public void init(SafeHandler safeHandler, VEEditor editor, WorkModel workModel, GestureDelegate gestureLayout) {
        this.editor = editor;
        this.safeHandler = safeHandler;
        this.workModel = workModel;
        stickerManager = new InfoStickerManager(this, this.editor);
        this.gestureLayout = new GestureLayout(getContext());
        FrameLayout.LayoutParams gestureLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.gestureLayout.setLayoutParams(gestureLayoutParams);
        gesturePresenter = new DefaultGesturePresenter(gestureLayout, this.gestureLayout);
        gesturePresenter.setDelegateGestureListener(new GestureHandler());
        updateSurfaceMetrics();
    }

    public void addGestureLayout(ViewGroup container) {
        // Index 1 makes the overlay the container's second child, so the container must already
        // hold at least one child.
        container.addView(gestureLayout, 1);
    }

    /**
     * Every gesture callback returns early while editEnabled is false; turning it off also drops
     * any current selection.
     */
    public void updateEditState(boolean editEnabled) {
        this.editEnabled = editEnabled;
        if (!editEnabled && this.stickerManager.getSelectedItem() != null) {
            stickerManager.cancelCurrentStickerSelectState();
            invalidate();
        }
    }

    public void setStickerDataChangeListener(StickerDataChangeListener listener) {
        stickerManager.setStickerDataChangeListener(listener);
    }

    /**
     * Runs only while either dimension is still zero, so a size found once, or set through the
     * setters, is kept.
     */
    private void updateSurfaceMetrics() {
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            if (editor != null) {
                VESize size = editor.getInitSize();
                surfaceWidth = size.width;
                surfaceHeight = size.height;
                // The shift binds more loosely than the subtraction, so this halves the spare
                // width. A 1080 px screen with a 720 px surface gives 180, the left margin of a
                // horizontally centred surface.
                deltaHorizon = UIUtils.getScreenWidth(getContext()) - surfaceWidth >> 1;

                // The navigation bar height is the real display height minus the usable screen
                // height. The vertical margin is half of what is left of the full screen height
                // after removing that bar and the surface.
                int navigationBarHeight = ExtraUIUtil.getRealDisplayHeight(getContext()) - UIUtils.getScreenHeight(getContext());
                deltaVertical = ScreenUtils.getFullScreenHeight(getContext()) - navigationBarHeight - surfaceHeight >> 1;
                Logger.e("InfoStickerView", "NavigationBar.Height : " + navigationBarHeight);
                Logger.e("InfoStickerView", "width and height is " + surfaceWidth + " * " + surfaceHeight + " and delta " + deltaHorizon + " * " + deltaVertical);
            }
        }
    }

    public void addInfoSticker(String content, String subContent, String iconUrl) {
        Logger.e("InfoStickerView", "addInfoSticker: " + subContent);
        stickerManager.addInfoSticker(content, subContent, iconUrl);
        invalidate();
    }

    public void restoreInfoSticker(final InfoStickerModel model) {
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            // The listener removes itself once the stickers are added. The added flag limits it to
            // one addInfoStickers call. Each call made while the size is unknown registers its own
            // listener.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean added = false;

                @Override
                public void onGlobalLayout() {
                    updateSurfaceMetrics();
                    if (surfaceWidth > 0 && surfaceHeight > 0) {
                        if (!added) {
                            stickerManager.addInfoStickers(model);
                            added = true;
                        }
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            // The size is already known, so the stickers are added at once.
            stickerManager.addInfoStickers(model);
        }
    }

    public void setOnInfoStickerTimeEdit(TimeEditCallback<InfoStickerItem> callback) {
        timeEditCallback = callback;
    }

    /**
     * Acts only during time editing: playing restores normal alpha and pausing applies the edit
     * alpha.
     */
    public void updatePreviewPlayingState(boolean playing) {
        if (stickerManager.inTimeEdit()) {
            if (playing) {
                stickerManager.resetAlpha();
            } else {
                stickerManager.setEditAlpha();
            }
        }
    }

    public void quitTimeEditState() {
        stickerManager.quitTimeEdit();
        stickerManager.resetAlpha();
        invalidate();
    }

    /**
     * Commits the time edit through the manager, then restores alpha and redraws;
     * quitTimeEditState does the same without saving.
     */
    public void saveTimeEditState(int current, int duration, int timeline) {
        stickerManager.saveTimeEditState(current, duration, timeline);
        stickerManager.resetAlpha();
        invalidate();
    }

    public void updateTimeEditState(int current, int duration, int timeline) {
        stickerManager.updateTimeEditState(current, duration, timeline);
    }

    public InfoStickerItem getTimeEditItem() {
        return stickerManager.getTimeEditItem();
    }

    /**
     * Counts every sticker in the manager, whether or not it is shown at the current position.
     */
    public int getStickNumber() {
        return stickerManager.getStickerList().size();
    }

    public void delayDismissEdit() {
        // Each call posts another copy of dismissTask, and every copy checks the elapsed time
        // itself.
        safeHandler.postDelayed(dismissTask, 3000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.e("InfoStickerView", "onDraw");

        for(InfoStickerItem sticker : stickerManager.getStickerList()){
            sticker.draw(canvas);
        }

        // Each redraw queues a dismiss check, so the edit box is hidden about 3 s after it was
        // last shown even without further touches.
        delayDismissEdit();
    }

    /**
     * Returns true only when the gesture was a tap, leaving the tap's result alone. Otherwise, for
     * a target hit anywhere but the delete icon, an operable sticker gets its edit box shown again
     * and any other sticker just gets its time restored; the result is then false.
     */
    private boolean restoreOriginState() {
        if (touchAction == TOUCH_CONSUMED_CLICK) {
            Logger.e("wht","called restoreOriginState when click");
        } else {
            if (touchTarget != null) {
                if (touchTarget.sticker != null && touchTarget.hitType != HIT_ICON_DELETE) {
                    if (touchTarget.operable) {
                        Logger.e("wht_time", "show edit box in restoreOriginState " + touchTarget.sticker.getStickerItem().id);
                        stickerManager.setStickerSelectState(touchTarget.sticker,true);
                        invalidate();
                    } else {
                        Logger.e("wht_time", "just restore time in restoreOriginState");
                        stickerManager.restoreTimeOnTouchEnd(touchTarget.sticker);
                    }
                }

            }
            return false;
        }

        return true;
    }

    private void scheduleTouchReset() {
        // 300 ms later, clears the target only if a sticker was targeted and the gesture was
        // consumed; touchAction is not reset here.
        safeHandler.postDelayed(() -> {
            if (touchTarget != null && touchTarget.sticker != null && touchAction != TOUCH_NO_CONSUMED) {
                if (touchTarget.hitType == HIT_ICON_TIME || touchTarget.hitType == HIT_ICON_DELETE) {
                } else {
                    if (touchAction == TOUCH_CONSUMED_FINGERS) {
                    } else {
                    }
                }
                touchTarget.reset();

            }
        }, 300L);
    }

    /**
     * Tests content in the sticker's own frame. The touch point is rotated by the negative sticker
     * angle around the help box centre, so the axis-aligned rectangle test matches the rotated
     * sticker. Coordinates are truncated to int, and touchPoint is reused between calls.
     */
    private boolean isTouchingSticker(InfoStickerItem sticker, float x, float y) {
        // rotate the touch point into the sticker's unrotated frame
        if (touchPoint == null) {
            touchPoint = new Point(0, 0);
        }

        touchPoint.set((int) x, (int) y);
        GeometryUtils.rotatePoint(touchPoint, sticker.getHelpBoxRect().centerX(),
                sticker.getHelpBoxRect().centerY(), -sticker.getRotateAngle());

        return sticker.getHelpBoxRect().contains(touchPoint.x, touchPoint.y);
    }

    /**
     * Icons are tested only when the sticker draws its operation tools, in the order delete, time,
     * rotate, so delete wins where rectangles overlap. Unlike content hits, these tests use the
     * raw, unrotated point.
     */
    private int getHitOperation(InfoStickerItem sticker, float x, float y) {
        int hitType = -1;
        if (sticker.isDrawOperationTool()) {
            if (sticker.getDetectDeleteRect().contains(x, y)) {
                hitType = HIT_ICON_DELETE;
            } else if (sticker.getDetectTimeRect().contains(x, y)) {
                hitType = HIT_ICON_TIME;
            } else if (sticker.getDetectRotateRect().contains(x, y)) {
                hitType = HIT_ICON_ROTATE;
            }
        }

        return hitType;
    }

    /**
     * Tests content only, over stickers shown at the editor's current position. A sticker replaces
     * the existing target only if compareLayer ranks it higher, so the topmost wins and an earlier
     * target survives ties. The manager is told the result even when it is null.
     */
    private void selectStickerAt(float x, float y) {
        if(CollectionUtils.isEmpty(stickerManager.getStickerList())){
            return;
        }
        int timelineVePosition = editor.getCurPosition();
        for (InfoStickerItem sticker : stickerManager.getStickerList()) {
            if (stickerManager.isShow(sticker, timelineVePosition)) {
                if (isTouchingSticker(sticker, x, y)) {
                    // keep the sticker on the highest layer
                    if(touchTarget.sticker != null && stickerManager.compareLayer(sticker,touchTarget.sticker) <= 0){
                        continue;
                    }
                    touchTarget.sticker = sticker;
                    touchTarget.hitType = HIT_CONTENT;
                    touchTarget.operable = sticker.isDrawOperationTool();
                }
            }
        }
        stickerManager.onStickerTouched(touchTarget.sticker);
    }

    /**
     * Each visible sticker is tested first for an icon hit and then for a content hit. Either hit
     * can take the target only from a sticker on a lower layer.
     */
    private void selectStickerWithOperation(float x, float y) {
        if(CollectionUtils.isEmpty(stickerManager.getStickerList())){
            return;
        }
        int timelineVePosition = editor.getCurPosition();
        for (InfoStickerItem sticker : stickerManager.getStickerList()) {
            if (!stickerManager.isShow(sticker,timelineVePosition)) {
                continue;
            }
            int hitType = getHitOperation(sticker, x, y);
            if (hitType > -1) {
                // keep the sticker on the highest layer
                if(touchTarget.sticker == null || stickerManager.compareLayer(sticker,touchTarget.sticker) > 0){
                    touchTarget.sticker = sticker;
                    touchTarget.hitType = hitType;
                    touchTarget.operable = true;
                }
            }
            if (isTouchingSticker(sticker, x, y)) {
                if(touchTarget.sticker != null && stickerManager.compareLayer(sticker,touchTarget.sticker) <= 0){
                    continue;
                }
                touchTarget.sticker = sticker;
                touchTarget.hitType = HIT_CONTENT;
                touchTarget.operable = sticker.isDrawOperationTool();
            }
        }
        stickerManager.onStickerTouched(touchTarget.sticker);
    }

    private class GestureHandler extends BaseGestureListener {

        /**
         * Always returns false; the target found here is what the later callbacks of the same
         * gesture act on.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            downTime = System.currentTimeMillis();
            Logger.e("InfoStickerView", "onDown " + downTime);
            touchAction = TOUCH_NO_CONSUMED;
            touchTarget.reset();
            if (editEnabled) {
                selectStickerWithOperation(e.getX(), e.getY());
            }
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            if (!editEnabled) {
                return false;
            }
            Logger.e("InfoStickerView", "onUp");
            // A release within 200 ms of the down counts as a tap. A tap on blank space goes to
            // onClickBlank, and a tap on a target is handled by hitType. HIT_ICON_ROTATE has no
            // case, so a quick tap on it only schedules the reset and redraws.
            if (System.currentTimeMillis() - downTime < 200L) {

                Logger.e("InfoStickerView", "onUp consumed");

                if (touchTarget.sticker == null) {
                    stickerManager.onClickBlank();
                    invalidate();
                    return true;
                }
                switch (touchTarget.hitType) {
                    case HIT_CONTENT:
                        touchAction = TOUCH_CONSUMED_CLICK;
                        stickerManager.onStickerClick(touchTarget.sticker);
                        break;
                    case HIT_ICON_DELETE:
                        Logger.e("InfoStickerView", "onSingleTapConfirmed delete" + touchTarget.sticker.getStickerItem().id);
                        touchAction = TOUCH_CONSUMED_CLICK;
                        stickerManager.onStickerDeleteClick(touchTarget.sticker);
                        break;
                    case HIT_ICON_TIME:
                        touchAction = TOUCH_CONSUMED_CLICK;
                        stickerManager.onStickerTimeClick(touchTarget.sticker);
                        stickerManager.setEditAlpha();
                        if (timeEditCallback != null) {
                            timeEditCallback.run(touchTarget.sticker);
                        }
                        break;
                }
                scheduleTouchReset();
                invalidate();
                return true;
            }
            return super.onUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!editEnabled) {
                return false;
            }
            Logger.e("InfoStickerView", "onScroll");
            // Scrolls and flings are reported consumed only when a sticker is targeted; neither
            // changes it.
            if (touchTarget.sticker != null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!editEnabled) {
                return false;
            }
            Logger.e("InfoStickerView", "onFling: " + (touchTarget.sticker == null));
            return touchTarget.sticker != null;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector, float cX, float cY) {
            if (!editEnabled) {
                return false;
            }
            Logger.e("InfoStickerView", "onMoveBegin " + touchTarget);

            // A move that started away from every sticker and icon gets a second, content-only hit
            // test at the gesture focus.
            if (touchTarget.sticker == null) {
                selectStickerAt(cX, cY);
            }
            if (touchTarget.sticker != null) {
                // Only content and rotate-icon targets enter the drag state. A drag that began on
                // the delete or time icon is still consumed but leaves the sticker unchanged.
                if (touchTarget.hitType == HIT_ICON_ROTATE || touchTarget.hitType == HIT_CONTENT) {
                    stickerManager.cancelCurrentStickerSelectState();
                    stickerManager.setStickerSelectState(touchTarget.sticker,false);
                    stickerManager.setTimeOnTouchBegin(touchTarget.sticker);
                }
                invalidate();
                return true;
            }
            return false;
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            if (!editEnabled) {
                return false;
            }

            if (touchTarget.sticker != null) {
                touchAction = TOUCH_CONSUMED_FINGERS;

                // When the drag began on the rotate icon, the focus delta drives a combined rotate
                // and scale; when it began on the content, it drives a plain translation.
                if (touchTarget.hitType == HIT_ICON_ROTATE) {
                    Logger.e("InfoStickerView", "onMove: move and rotate");
                    stickerManager.onStickerRotateAndScale(touchTarget.sticker, detector.getFocusDelta().x, detector.getFocusDelta().y);
                } else if (touchTarget.hitType == HIT_CONTENT) {
                    Logger.e("InfoStickerView", "onMove: just move");
                    stickerManager.onStickerPositionChange(touchTarget.sticker, detector.getFocusDelta().x, detector.getFocusDelta().y);
                }

                invalidate();

                return true;
            }
            return false;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            if (!editEnabled) {
                return;
            }
            Logger.e("InfoStickerView", "onMoveEnd " + System.currentTimeMillis());
            // After any move step touchAction is FINGERS, so the sticker's edit box or time is
            // restored here.
            restoreOriginState();
            scheduleTouchReset();
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (!editEnabled) {
                return false;
            }

            Logger.e("InfoStickerView", "onScaleBegin: " + detector.getScaleFactor() + " " + detector.getFocusX() + " " + detector.getFocusY());
            // A target found earlier in the gesture is kept unless a higher-layer sticker lies
            // under the focus point.
            selectStickerAt(detector.getFocusX(), detector.getFocusY());
            if (touchTarget.sticker != null) {
                stickerManager.setStickerSelectState(touchTarget.sticker,false);
                stickerManager.cancelCurrentStickerSelectState();
                stickerManager.setTimeOnTouchBegin(touchTarget.sticker);
                invalidate();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!editEnabled) {
                return false;
            }
            Logger.e("InfoStickerView", "onScale " + detector.getScaleFactor());
            if (touchTarget.sticker != null) {
                // Each scale step marks the touch as a finger gesture, so the end callback
                // restores state; the detector's factor goes straight to the manager.
                touchAction = TOUCH_CONSUMED_FINGERS;

                stickerManager.onStickerScale(touchTarget.sticker, detector.getScaleFactor());

                invalidate();
                return true;
            }
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleEnd(float scaleFactor) {
            if (!editEnabled) {
                return false;
            }
            Logger.e("InfoStickerView", "onScaleEnd");
            scheduleTouchReset();

            return restoreOriginState();
        }

        @Override
        public boolean onRotationBegin(RotateGestureDetector detector) {
            if (!editEnabled) {
                return false;
            }

            Logger.e("InfoStickerView", "onRotationBegin: " + detector.getFocusX() + " " + detector.getFocusY());

            selectStickerAt(detector.getFocusX(), detector.getFocusY());
            if (touchTarget.sticker != null) {
                stickerManager.setStickerSelectState(touchTarget.sticker,false);
                stickerManager.cancelCurrentStickerSelectState();
                stickerManager.setTimeOnTouchBegin(touchTarget.sticker);
                invalidate();
                return true;
            }
            return super.onRotationBegin(detector);
        }

        @Override
        public boolean onRotation(float deltaRad) {
            if (!editEnabled) {
                return false;
            }
            Logger.e("InfoStickerView", "onRotation: " + deltaRad);
            if (touchTarget.sticker != null) {
                touchAction = TOUCH_CONSUMED_FINGERS;

                // deltaRad is converted to degrees and negated, so 0.1 rad becomes about -5.73
                // degrees.
                stickerManager.onStickerRotate(touchTarget.sticker, -(float) Math.toDegrees(deltaRad));

                invalidate();
                return true;
            }
            return super.onRotation(deltaRad);
        }

        @Override
        public boolean onRotationEnd(float totalRad) {
            if (!editEnabled) {
                return false;
            }
            Logger.e("InfoStickerView", "onRotationEnd");
            scheduleTouchReset();

            return restoreOriginState();
        }
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    /**
     * A nonzero width and height set here stop updateSurfaceMetrics from querying the editor and
     * let restoreInfoSticker add stickers at once.
     */
    public void setSurfaceWidth(int surfaceWidth) {
        this.surfaceWidth = surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public void setSurfaceHeight(int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
    }

    public int getDeltaHorizon() {
        return deltaHorizon;
    }

    public void setDeltaHorizon(int deltaHorizon) {
        this.deltaHorizon = deltaHorizon;
    }

    public int getDeltaVertical() {
        return deltaVertical;
    }

    public void setDeltaVertical(int deltaVertical) {
        this.deltaVertical = deltaVertical;
    }
}
