/*
 * A bottom-sheet panel for choosing the photo speed. While the user drags the slider, the title
 * shows seconds per photo and, once a melribex is known, the total duration. On release, the
 * inverted slider position goes to the optional speed controller and the selection is recorded as
 * custom. The done and cancel buttons hide the sheet and then emit on their relays. Every
 * subscription ends when the activity is destroyed. The slider runs inverted: progress 0 maps to
 * position 1.
 */
package com.dalviza.melribex.creation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.creation.CreationSpeedController;
import com.dalviza.melribex.creation.DisplayHelper;
import com.dalviza.melribex.metrics.events.creation.PreviewScreenCompleteEvent;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxSeekBar;
import com.jakewharton.rxbinding.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStopChangeEvent;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorPublish;

public class SpeedControlsView extends BasePreviewControlsView {

    @Bind(R.id.speed_controls_slider)
    SeekBar speedSlider;

    @Bind(R.id.speed_title)
    TextView title;

    /**
     * Assigned in onFinishInflate, and null before that. Both button handlers call it.
     */
    public BottomSheetBehavior bottomSheet;
    CreationMelribex melribex;

    /**
     * Receives every new bottom-sheet state from the callback set in onFinishInflate.
     */
    private BehaviorRelay<Integer> progressRelay = BehaviorRelay.create();

    /**
     * Stays empty until setSpeedController is called. While it is empty, dragging leaves the label
     * unchanged and release pushes nothing.
     */
    public Optional<CreationSpeedController> speedController = Optional.empty();

    public PublishRelay<Void> doneRelay = PublishRelay.create();
    public PublishRelay<Void> cancelRelay = PublishRelay.create();

    public SpeedControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpeedControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Chains through the two-argument constructor to the three-argument one with defStyleAttr 0.
     */
    public SpeedControlsView(Context context) {
        this(context, null);
    }

    public SpeedControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected final void attachActivity(Context context) {

        super.attachActivity(context);

        // Keeps the latest melribex for the duration label until the activity is destroyed. Until
        // the first update arrives, melribex stays null.
        activity.melribexRelay
                .lift(OperatorAsObservable.instance())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(OnlyNextObserver.create(melribex -> this.melribex = melribex));

    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        ButterKnife.bind(this);

        // Both button streams and the seek streams compose activity's lifecycle, so activity must
        // be non-null by the time inflation finishes.
        RxView.clicks(findViewById(R.id.speed_controls_cancel))
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    // The sheet is hidden first, then cancel subscribers are notified.
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    cancelRelay.call(null);
                });
        RxView.clicks(findViewById(R.id.speed_controls_done))
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    doneRelay.call(null);
                });

        // publish().refCount lets the three subscriptions below share one slider listener. The
        // first subscribe connects it.
        Observable<SeekBarChangeEvent> seekEvents = OperatorPublish.create(RxSeekBar.changeEvents(speedSlider)).refCount()
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread());

        // Show speed/duration label while tracking
        seekEvents.filter(SeekBarStartChangeEvent.class::isInstance)
                .subscribe(OnlyNextObserver.create(event ->  applyProgress(speedSlider.getProgress())));

        // Only user-driven changes pass, so a programmatic setProgress does not rewrite the label.
        seekEvents.filter(SeekBarProgressChangeEvent.class::isInstance)
                .map(SeekBarProgressChangeEvent.class::cast)
                .filter(SeekBarProgressChangeEvent::fromUser)
                .subscribe(OnlyNextObserver.create(event -> applyProgress(event.progress())));

        // Change the default speed label when tracking stops
        seekEvents.filter(SeekBarStopChangeEvent.class::isInstance)
                .subscribe(value -> {
                    // Restores the default speed label.
                    title.setText(R.string.fg_string_photo_speed);

                    // Example: progress 30 of max 100 gives p = 0.7.
                    float p = 1f - (float) speedSlider.getProgress() / (float) speedSlider.getMax();
                    speedController.ifPresent(controller -> {
                        controller.setSliderPosition(p);
                        // Only recorded when a controller is present.
                        PreviewScreenCompleteEvent.getInstance().lengthSelection = PreviewScreenCompleteEvent.SpeedSelected.Custom;
                    });
                });

        bottomSheet = BottomSheetBehavior.from(this);
        // With peek height 0 and the sheet hideable and set to STATE_HIDDEN, the sheet stays fully
        // off-screen until its state is changed.
        bottomSheet.setPeekHeight(0);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onStateChanged(View bottomSheet, int newState) {
                progressRelay.call(newState);
            }

            @Override
            public final void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void applyProgress(int progress) {
        // Uses the same inverted mapping as the stop handler, and CreationSpeedController.toSpeed
        // then turns the position into seconds per photo.
        float p = 1 - (float) progress / (float) speedSlider.getMax();
        speedController.ifPresent(v -> {
            StringBuilder b = new StringBuilder();
            float speed = CreationSpeedController.toSpeed(p);

            b.append(getContext().getString(R.string.fg_seconds_per_photo_format, speed));

            // melribex is null until the first relay update, and in that case the label shows only
            // the speed.
            Optional.ofNullable(melribex)
                    .ifPresent(currentMelribex -> {
                        // Seconds are passed as milliseconds (0.5 becomes 500). The result is
                        // divided by 1000 and truncated to an int before formatting.
                        b.append(String.format(" / %s",
                                DisplayHelper.formatDuration(
                                        (int) (CreationFlipagrams.computeDurationWithPhotos(currentMelribex, (long) (speed * 1000)) / 1000)
                                )));
                    });
            title.setText(b.toString());
        });
    }

    public void setSpeedController(CreationSpeedController controller) {
        // Optional.of requires a non-null controller.
        this.speedController = Optional.of(controller);
    }

}
