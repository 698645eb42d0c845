/*
 * Draws a recording progress bar: a translucent track, a white marker at a threshold time, a red
 * fill up to the current position, and thin white markers where each segment after the first
 * begins. Positions are milliseconds scaled by view width over maxDurationMillis. initialize sets
 * the durations, colours and widths and registers a layout listener that rebuilds segment starts
 * from the melribex given to setMelribex. startRecording pushes the committed position as a new
 * segment start. onDraw then adds elapsed time divided by speed and keeps redrawing. stopRecording
 * commits the drawn position, while cancelRecording and undoLastSegment roll back to a segment
 * start.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.annimon.stream.Optional;
import com.bytedance.common.utility.UIUtils;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class CameraChronometerView extends View {

    /**
     * Time in milliseconds that the full view width stands for; initialize sets it to 30000, so on
     * a 600 px view 1 ms is 0.02 px.
     */
    float maxDurationMillis;
    private float thresholdMillis;

    private final Paint markerPaint
            = new Paint();
    private final Paint progressPaint
            = new Paint();
    private final Paint backgroundPaint
            = new Paint();
    private float markerWidth;
    private float momentMarkerWidth;
    private int currentX;
    /**
     * Pixel x where kept footage ends; while recording, onDraw draws the live bar from here.
     */
    int committedX = 0;
    private int thresholdX;
    float speed;
    /**
     * Being static, this start time is shared by every instance of this view.
     */
    private static long startTime = 0;
    private volatile boolean recording = false;
    int viewWidth;
    public boolean reachedEnd = false;
    public PublishSubject<Void> maxReachedSubject = PublishSubject.create();
    public BehaviorRelay<Boolean> pastThreshold = BehaviorRelay.create(false);
    boolean layoutDone = false;

    /**
     * Pixel x where each segment begins, in recording order; undo pops the last entry.
     */
    List<Integer> segmentStarts = new ArrayList<>();
    CreationMelribex melribex;

    public CameraChronometerView(Context context) {
        super(context);
    }

    public CameraChronometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraChronometerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final public void initialize() {
        maxDurationMillis = 30 * 1000;
        thresholdMillis = 3 * 1000;
        progressPaint.setColor(0xFFF62540);
        markerPaint.setColor(0xFFFFFFFF);
        backgroundPaint.setColor(0x33FFFFFF);
        markerWidth = UIUtils.dip2Px(getContext(), 2f);
        momentMarkerWidth = UIUtils.dip2Px(getContext(), 1f);

        // Lays out the melribex's existing moments once, as soon as the view has a width.
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Optional.ofNullable(melribex)
            .filter((CreationMelribex f) -> {
                // Runs the layout only once per melribex, and only after the view has a width.
                // setMelribex clears layoutDone so a new melribex is laid out again.
                if (!layoutDone && getWidth() > 0) {
                    layoutDone = true;
                    return true;
                } else {
                    return false;
                }
            })
            .ifPresent(f -> {
                segmentStarts.clear();
                committedX = 0;
                for (int i = 0; i < melribex.getMomentCount(); i++) {
                    segmentStarts.add(committedX);
                    CreationMoment moment = melribex.getMoment(i);
                    // Example: a 5000 ms moment on a 600 px view adds round(5000 * 600 / 30000) =
                    // 100 px.
                    committedX += Math.round((moment.getDurationMillis() * (getWidth() / maxDurationMillis)));
                }
                postInvalidate();
            });
        });
    }

    final public void startRecording(float speed) {
        this.speed = speed;
        startTime = System.currentTimeMillis();
        // Records where the new segment starts so cancel or undo can return to it.
        segmentStarts.add(committedX);
        this.recording = true;
        postInvalidate();
    }

    public void setMelribex(CreationMelribex melribex) {
        this.layoutDone = false;
        this.melribex = melribex;
    }

    final public void stopRecording() {
        this.recording = false;
        // Keeps whatever onDraw last computed, so the final frame's position becomes the committed
        // end.
        committedX = currentX;
    }

    final public void cancelRecording() {
        this.recording = false;
        undoLastSegment();
    }

    final public void undoLastSegment() {
        Optional.ofNullable(segmentStarts).ifPresent(list -> {
            // The last start is where the newest segment began, so committedX goes back to it
            // before it is dropped; with one start or none the bar resets to 0.
            if (segmentStarts.size() > 1) {
                committedX = (int) segmentStarts.get(segmentStarts.size() - 1);
                segmentStarts.remove(segmentStarts.size() - 1);
            } else {
                committedX = 0;
                segmentStarts.clear();
            }
            // Re-arms the one-time end-reached signal in onDraw.
            reachedEnd = false;
            postInvalidate();
        });
    }

    final public void updateProgress(long millis) {
        if (!this.recording) {
            // Uses viewWidth from the last onDraw, so before the first draw the added progress is
            // 0. Example: width 600, millis 2000, last start 100 gives 100 + 40 = 140.
            int currentProgress = Math.round((float) millis * viewWidth / maxDurationMillis);
            committedX = Optional
                    .ofNullable(segmentStarts)
                    .filter((List<Integer> list) -> segmentStarts.size() > 0)
                    .map((List<Integer> list) -> segmentStarts.get(segmentStarts.size() - 1))
                    .orElse(0) + currentProgress;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Example: on a 600 px view the 3000 ms threshold lands at 600 * 0.1 = 60 px.
        thresholdX = Math.round(getWidth() * (thresholdMillis / maxDurationMillis));
        viewWidth = getWidth();

        if (this.recording) {
            // Elapsed time is scaled to pixels and divided by speed; a zero or negative elapsed
            // time adds nothing. At speed 2, 1000 ms on 600 px adds 1000 * 0.02 / 2 = 10 px.
            currentX = committedX + Math.round(Optional
                    .ofNullable(System.currentTimeMillis() - startTime)
                    .filter((Long timeSinceStart) -> timeSinceStart > 0)
                    .map((Long timeSinceStart) -> timeSinceStart * (viewWidth / maxDurationMillis)/speed)
                    .orElse(0f).floatValue());
        } else {
            currentX = committedX;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

        canvas.drawRect(thresholdX, 0, Math.round(thresholdX + markerWidth), getHeight(), markerPaint);
        canvas.drawRect(0, 0, currentX, getHeight(), progressPaint);
        // Starts at 1 so no marker is drawn at the first segment's start.
        for (int i = 1; i < segmentStarts.size(); i++) {
            canvas.drawRect(segmentStarts.get(i), 0, Math.round(segmentStarts.get(i) + momentMarkerWidth), getHeight(), markerPaint);
        }

        // Fires at most once until undoLastSegment clears reachedEnd, and only after the view has
        // a width.
        if (currentX > getWidth() && getWidth() > 0 && !reachedEnd) {
            maxReachedSubject.onNext(null);
            reachedEnd = true;
        }

        // Pushes the threshold state on every draw, so subscribers see it re-evaluated as the bar
        // grows or shrinks.
        if (currentX > thresholdX) {
            pastThreshold.call(true);
        } else {
            pastThreshold.call(false);
        }

        // Re-posting each frame keeps the bar animating; once stopRecording clears the flag, the
        // next draw ends the loop.
        if (this.recording) {
            postInvalidate();
        }
    }
}
