/*
 * Places a waveform inside a horizontal scroll view and turns the user's scrolling into an audio
 * offset in milliseconds. Scroll positions and touch action codes go into two relays. While the
 * view is attached, a pipeline merges them, hides progress while a finger is down and, after 150
 * ms without change, moves the waveform's offset and publishes the result on positionRelay.
 * loadSoundFile drops that pipeline while it sets the scroll position itself, and rebuilds it
 * afterwards.
 */
package com.dalviza.melribex.activity.musiccamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.CheapSoundFile;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.view.UsefulHorizontalScrollView;
import com.jakewharton.rxrelay.PublishRelay;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class WaveformScrollView extends FrameLayout {

    private WaveformView waveformView;
    private UsefulHorizontalScrollView scrollView;
    private FrameLayout container;

    /**
     * Emits the audio offset in milliseconds to outside subscribers, from onOffsetChanged only.
     */
    private PublishRelay<Long> positionRelay;
    private PublishRelay<Integer> touchRelay;
    private PublishRelay<Integer> scrollRelay;
    /**
     * The live scroll/touch pipeline, or null when not attached or in edit mode.
     */
    private Subscription subscription;

    public WaveformScrollView(final Context context) {
        super(context);
        init();
    }

    public WaveformScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveformScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public WaveformScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.waveform_scroll_view, this);

        scrollView = (UsefulHorizontalScrollView) findViewById(R.id.waveForm_horizontalScrollView);
        waveformView = (WaveformView) findViewById(R.id.waveform_waveform);
        container = (FrameLayout) findViewById(R.id.waveform_container);

        scrollView.setOnScrollChangedListener(this::onScrolled);
        scrollView.setOnTouchListener(this::onTouch);

        // In the layout editor no relays are made, and the colours show the bounds of the three
        // nested views.
        if (isInEditMode()) {
            setBackgroundColor(Color.BLUE);
            container.setBackgroundColor(Color.GREEN);
            waveformView.setBackgroundColor(Color.RED);
        } else {
            positionRelay = PublishRelay.create();
            scrollRelay = PublishRelay.create();
            touchRelay = PublishRelay.create();
        }
    }

    final void onScrolled(final int l) {
        scrollRelay.call(l);
    }

    private boolean onTouch(View v, MotionEvent event) {
        touchRelay.call(event.getAction());
        // Returning false lets the scroll view still handle the event and scroll; the touch is
        // only observed.
        return false;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Makes the waveform three times as wide as this view, for example 360 px measured gives
        // 1080 px, so there is room to scroll.
        final ViewGroup.LayoutParams layoutParams = LayoutParamsBuilder.newFrameParams()
                .width((int) (getMeasuredWidth() * 3.0F))
                .height(getMeasuredHeight())
                .params;
        waveformView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscribe();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribing before detaching means no debounced offset is delivered to a detached
        // view.
        unsubscribe();
        super.onDetachedFromWindow();
    }

    public PublishRelay<Long> getPositionRelay() {
        return positionRelay;
    }

    public long getAudioOffsetMillis() {
        // Truncates the value that setPixelsOffset stores, which it computes in milliseconds.
        return (long) waveformView.getOffsetSeconds();
    }

    /** Loads the sound file and scrolls to the given offset; returns whether the file or the offset changed. */
    public boolean loadSoundFile(final CheapSoundFile soundFile, final long initialOffsetMillis) {
        // The frame offset is read before setSoundFile, because setSoundFile resets it to 0.
        final int oldFrameOffset = waveformView.getFrameOffset();
        boolean changed = !CheapSoundFile.isSame(soundFile, waveformView.getSoundFile());
        waveformView.setSoundFile(soundFile);
        // With no subscriber, the PublishRelay drops any scroll value emitted while the scroll
        // position is set below.
        unsubscribe();
        // The conversion uses the new file's duration and frames; setFrameOffset then halves the
        // pixels into 2-pixel frames.
        final int newScrollX = waveformView.millisToPixels(initialOffsetMillis);
        scrollView.setScrollX(newScrollX);
        waveformView.setFrameOffset(newScrollX);
        if (oldFrameOffset != waveformView.getFrameOffset()) {
            changed = true;
        }
        subscribe();
        container.requestLayout();
        return changed;

    }

    public void setProgressMillis(final long progressMillis) {
        waveformView.setProgress(progressMillis);
    }

    public void clearWaveform() {
        waveformView.recycleBitmap();
    }

    private void unsubscribe() {
        if (!isInEditMode()) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = null;
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    private void subscribe() {
        if (!isInEditMode()) {
            // Clearing first leaves at most one pipeline, even when subscribe is called again.
            unsubscribe();

            final Observable<Integer> waveformScrolledRelay = scrollRelay
                    .asObservable();

            // Repeated ACTION_MOVE codes collapse into one, and each action maps to true unless it
            // is UP or CANCEL.
            final Observable<Boolean> waveformTouchedRelay = touchRelay
                    .asObservable()
                    .distinctUntilChanged()
                    .map(WaveformScrollView::isActiveState);

            // combineLatest waits until both relays have emitted once, so nothing is published
            // before the first touch and scroll. While touching, the offset becomes
            // Integer.MIN_VALUE: it hides progress and is then filtered out, so only the resting
            // offset passes the debounce.
            subscription = Observable
                    .combineLatest(waveformScrolledRelay, waveformTouchedRelay, WaveformScrollView::pickOffset)
                    .distinctUntilChanged()
                    .doOnNext(this::updateProgressVisibility)
                    .filter(Lambdas::isNonNegative)
                    .debounce(150, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onOffsetChanged);
        }
    }

    static Boolean isActiveState(final Integer type) {
        return type != MotionEvent.ACTION_CANCEL && type != MotionEvent.ACTION_UP;
    }

    static Integer pickOffset(final Integer newOffset, final Boolean isTouching) {
        // Integer.MIN_VALUE marks "finger down"; any negative value also hides progress in
        // updateProgressVisibility.
        return isTouching ? Integer.MIN_VALUE : newOffset;
    }

    final void updateProgressVisibility(final Integer newOffset) {
        waveformView.setShowProgress(newOffset >= 0);
    }

    final void onOffsetChanged(final Integer newOffset) {
        // setPixelsOffset may ignore a move of one frame or less; the offset is published either
        // way.
        waveformView.setPixelsOffset(newOffset);

        final long audioOffsetMillis = getAudioOffsetMillis();
        Log.d("FG/WaveformScrollView", "Audio offset millis: " + audioOffsetMillis);
        positionRelay.call(audioOffsetMillis);
    }
}
