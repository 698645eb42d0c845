/*
 * Shows a WaveformView inside a horizontal scroll view and turns the user's scrolling into a
 * playback start offset in milliseconds. Scroll positions and touch actions from the scroll view
 * go into two relays. While attached to a window, a subscription combines them, hides the progress
 * bar while a finger is down, and waits for scrolling to settle. It then moves the waveform's
 * offset and publishes that offset's millisecond value on scrollMillis. loadSoundFile swaps in a
 * sound and positions the scroll for a given start time, pausing the subscription while it
 * scrolls.
 */
package com.dalviza.melribex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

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
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;

public class WaveformScrollView extends FrameLayout {
    private UsefulHorizontalScrollView scrollView;
    public WaveformView waveform;
    private FrameLayout waveformContainer;
    private Subscription subscription;

    /**
     * Emits the start offset in milliseconds each time a scroll settles; like the two relays
     * below, it is created only outside edit mode.
     */
    public PublishRelay<Long> scrollMillis;
    /**
     * scrollRelay receives raw horizontal scroll positions in pixels, and touchRelay receives
     * MotionEvent action codes from the scroll view.
     */
    PublishRelay<Integer> scrollRelay;
    PublishRelay<Integer> touchRelay;

    public WaveformScrollView(Context context) {
        super(context);
        init();
    }

    public WaveformScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveformScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WaveformScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.waveform_scroll_view, this);
        scrollView = (UsefulHorizontalScrollView) findViewById(R.id.waveForm_horizontalScrollView);
        waveform = (WaveformView) findViewById(R.id.waveform_waveform);
        waveformContainer = (FrameLayout) findViewById(R.id.waveform_container);
        scrollView.setOnScrollChangedListener(new UsefulHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrolled(int scrollX) {
                scrollRelay.call(scrollX);
            }
        });
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchRelay.call(event.getAction());
                // Returning false lets the scroll view still handle the touch, so this listener
                // only observes actions.
                return false;
            }
        });

        // In the layout editor only debug colours are set; the relays stay unset, and subscribe
        // and unsubscribe return without using them.
        if (isInEditMode()) {
            WaveformScrollView.this.setBackgroundColor(Color.BLUE);
            waveformContainer.setBackgroundColor(Color.GREEN);
            waveform.setBackgroundColor(Color.RED);
        } else {
            scrollMillis = PublishRelay.create();
            scrollRelay = PublishRelay.create();
            touchRelay = PublishRelay.create();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The waveform is three times as wide as this view, which is what makes it scrollable;
        // WaveformView spreads its gains across this width.
        int waveformWidth = (int) (getMeasuredWidth() * 3f);
        // New layout params lead to a size change, and WaveformView.onSizeChanged rebuilds the
        // drawing for the new width.
        waveform.setLayoutParams(LayoutParamsBuilder.newFrameParams().width(waveformWidth).height(getMeasuredHeight()).params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription exists only while the view is attached, and onDetachedFromWindow drops
        // it.
        subscribe();
    }

    @Override
    protected void onDetachedFromWindow() {
        unsubscribe();
        super.onDetachedFromWindow();
    }

    public final boolean loadSoundFile(CheapSoundFile soundFile, long startMillis) {
        int oldPixelsOffset = waveform.pixelsOffset;
        // different is true when the new file is not the same as the one already shown.
        boolean different = !CheapSoundFile.isSame(soundFile, waveform.soundFile);
        waveform.setSoundFile(soundFile);

        // Unsubscribing first means the onScrolled call caused by setScrollX below reaches a relay
        // with no subscriber, so this programmatic scroll is not published on scrollMillis.
        unsubscribe();
        int scrollX = 0;
        if (waveform.durationSeconds != 0 && waveform.samples != null) {
            // This is the start time as a fraction of the duration; e.g. 30000 ms of a 120 s file
            // with 500 segments gives 0.25, so scrollX = 500 * 0.25 * 2 = 250, because each
            // segment is drawn 2 px wide.
            double seconds = (double) startMillis / 1000.0 / waveform.durationSeconds;
            scrollX = (int) (waveform.samples.length * seconds * 2.0);
        }
        scrollView.setScrollX(scrollX);
        // pixelsOffset counts 2-px segments, so 250 px becomes 125. setSoundFile has already reset
        // it to 0, which is why the old value was saved first.
        waveform.pixelsOffset = scrollX / 2;
        boolean startMillisChanged = oldPixelsOffset != waveform.pixelsOffset;
        // combineLatest waits until both relays have emitted again after this, so nothing reaches
        // scrollMillis before the next touch action and scroll.
        subscribe();
        different = different || startMillisChanged;
        waveformContainer.requestLayout();
        return different;
    }

    public void setProgressMillis(long progressMillis) {
        waveform.setProgress(progressMillis);
    }

    private void unsubscribe() {
        if (!isInEditMode() && subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void subscribe() {
        if (isInEditMode()) return;
        unsubscribe();
        // While the user is touching, the scroll offset is replaced by Integer.MIN_VALUE,
        // which hides the progress and is filtered out before the debounced offset update
        subscription = Observable
            .combineLatest(scrollRelay.lift(OperatorAsObservable.<Integer>instance()), touchRelay.lift(OperatorAsObservable.<Integer>instance()).lift(OperatorDistinctUntilChanged.<Integer>instance())
                    .map(new Func1<Integer, Boolean>() {
                        @Override
                        public Boolean call(Integer action) {
                            // Any action other than up or cancel, such as down or move, counts as
                            // touching.
                            return action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP;
                        }
                    }),
                new Func2<Integer, Boolean, Integer>() {
                    @Override
                    public Integer call(Integer pixelsOffset, Boolean isTouching) {
                        return isTouching ? Integer.MIN_VALUE : pixelsOffset;
                    }
                })
            .lift(OperatorDistinctUntilChanged.<Integer>instance())
            .doOnNext(new Action1<Integer>() {
                @Override
                public void call(Integer scrollX) {
                    waveform.setShowProgress(scrollX >= 0);
                }
            })
            .filter(new Func1<Integer, Boolean>() {
                @Override
                public Boolean call(Integer x) {
                    return Lambdas.isNonNegative(x);
                }
            }).debounce(150, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer pixels) {
                    // setPixelsOffset ignores moves of one segment or less, in which case the
                    // unchanged offsetMillis is published again.
                    waveform.setPixelsOffset(pixels);
                    long millis = (long) waveform.offsetMillis;
                    scrollMillis.call(millis);
                }
            });
    }
}
