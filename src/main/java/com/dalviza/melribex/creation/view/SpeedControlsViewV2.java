/*
 * Drives a creation speed slider: the seek bar's progress maps to an inverted position in 0..1,
 * which a CreationSpeedController turns into a speed. attachActivity caches the latest
 * CreationMelribex from the activity's relay, and onFinishInflate splits one shared stream of seek
 * bar events by type. Start events and user-made progress events recompute the speed text through
 * applySpeedFromProgress. Stop events commit the position to the controller and tag the metrics
 * event. Every handler needs setSpeedController to have run first, because until then the
 * controller is empty and nothing happens.
 */
package com.dalviza.melribex.creation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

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
import com.jakewharton.rxbinding.widget.RxSeekBar;
import com.jakewharton.rxbinding.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStopChangeEvent;
import com.trello.rxlifecycle.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorPublish;

public class SpeedControlsViewV2 extends BasePreviewControlsView {

    @Bind(R.id.speed_controls_slider)
    SeekBar speedSlider;

    /**
     * Stays empty until setSpeedController is called, and every slider handler checks it with
     * ifPresent.
     */
    Optional<CreationSpeedController> speedController = Optional.empty();

    CreationMelribex melribex;

    public SpeedControlsViewV2(Context context) {
        this(context, null);
    }

    public SpeedControlsViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedControlsViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpeedControlsViewV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected final void attachActivity(Context context) {
        super.attachActivity(context);
        // melribex stays null until the first emission, so the duration text in
        // applySpeedFromProgress is optional.
        activity
            .melribexRelay
            .lift(OperatorAsObservable.<CreationMelribex>instance())
            .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(OnlyNextObserver.create(creationMelribex -> melribex = creationMelribex));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to run before the stream below reads speedSlider.
        ButterKnife.bind(this);

        // Shared by the three filtered streams below
        final Observable<SeekBarChangeEvent> changes = OperatorPublish.create(RxSeekBar.changeEvents(speedSlider))
                .refCount()
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread());

        // Publish plus refCount lets one seek bar listener serve all three filters, and each
        // filter narrows the stream to one event type with isInstance and then a cast. Events stop
        // at activity DESTROY and arrive on the main thread. A start event reapplies the slider's
        // current progress.
        changes.filter(SeekBarStartChangeEvent.class::isInstance).map(SeekBarStartChangeEvent.class::cast)
                .subscribe(OnlyNextObserver.create(v -> applySpeedFromProgress(speedSlider.getProgress())));

        // Only user-driven changes pass, so programmatic setProgress calls do not loop back into
        // applySpeedFromProgress.
        changes.filter(SeekBarProgressChangeEvent.class::isInstance).map(SeekBarProgressChangeEvent.class::cast)
                .filter(SeekBarProgressChangeEvent::fromUser)
                .subscribe(OnlyNextObserver.create(v -> applySpeedFromProgress(v.progress())));

        // Stop events first pass through the activity's requireMoments transformer before the
        // position is committed.
        changes.filter(SeekBarStopChangeEvent.class::isInstance).map(SeekBarStopChangeEvent.class::cast)
                .compose(activity::requireMoments)
                .subscribe(v -> {
                    // This is the same inversion as in applySpeedFromProgress: progress 30 of max
                    // 100 gives position 0.7.
                    final float position = 1f - (float) speedSlider.getProgress() / (float) speedSlider.getMax();
                    speedController.ifPresent(controller -> {
                        controller.setSliderPosition(position);
                        // The choice is recorded as Custom only when a controller is present.
                        PreviewScreenCompleteEvent.getInstance().lengthSelection = PreviewScreenCompleteEvent.SpeedSelected.Custom;
                    });
                });
    }

    // The slider position is the inverse of the seek bar's progress.
    private void applySpeedFromProgress(int progress) {
        // Progress 0 maps to position 1 and progress max maps to 0. For example, progress 25 of
        // max 100 gives 0.75.
        final float position = 1f - (float) progress / (float) speedSlider.getMax();
        speedController.ifPresent(controller -> {
            final float speed = CreationSpeedController.toSpeed(position);
            final StringBuilder ret = new StringBuilder()
                    .append(getContext().getString(R.string.fg_seconds_per_photo_format, speed));

            Optional.ofNullable(melribex).ifPresent(melribex -> {
                // The speed is multiplied by 1000 and truncated to long, so 0.5 becomes 500.
                final long melribexDuration = CreationFlipagrams.computeDurationWithPhotos(melribex, (long) (speed * 1000));
                // Integer division drops the remainder, so 12750 becomes 12.
                final int melribexDurationSeconds = (int) (melribexDuration / 1000);
                final String formattedDuration = DisplayHelper.formatDuration(melribexDurationSeconds);
                // The formatted duration follows the speed text after a " / " separator.
                ret.append(String.format(" / %s", formattedDuration));
            });
        });
    }

    public void setSpeedController(CreationSpeedController controller) {
        // Optional.of rejects null, so a real controller must be passed in. Once it is set, slider
        // events start to take effect.
        this.speedController = Optional.of(controller);
    }
}
