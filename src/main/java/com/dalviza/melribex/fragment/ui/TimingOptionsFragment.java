/*
 * Lets the user set how long each photo frame of the current melribex is shown, either by picking
 * one of two auto-time presets or by dragging a speed slider, and shows the resulting total time.
 * The PreviewController taken in onAttach supplies the melribex and its preview player. Every
 * change stops the player, updates the melribex, then refreshes the preview. updateTiming only
 * redraws the label and radio buttons, so each handler changes the melribex first and then calls
 * it. The slider is inverted: higher progress means a shorter frame.
 */
package com.dalviza.melribex.fragment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.PreviewController;
import com.dalviza.melribex.PreviewController$2;
import com.dalviza.melribex.PreviewController$3;
import com.dalviza.melribex.R;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.model.AutoTime;
import com.dalviza.melribex.model.IllegalFrameDurationException;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.util.Strings;

import java.util.concurrent.TimeUnit;

public class TimingOptionsFragment extends ToolbarFragment {

    private static final int maxFrameDurationMillis = (int) LocalMelribex.MAXIMUM_FRAME_DURATION_MILLIS;
    private static final int minFrameDurationMillis = (int) LocalMelribex.MINIMUM_FRAME_DURATION_MILLIS;

    /**
     * The slider moves in 10 ms steps, giving one position per 10 ms between the minimum and
     * maximum durations; a range of 1000 ms would give positions 0 through 100.
     */
    private static final int sliderMaxIndex = (maxFrameDurationMillis - minFrameDurationMillis)/10;
    /**
     * Always zero; it serves as the lower clamp in durationToProgress.
     */
    private static final int sliderMinIndex = (minFrameDurationMillis - minFrameDurationMillis)/10;

    private TextView timingLabel;
    private RadioButton instagramRadio;
    private RadioButton melribexRadio;
    private SeekBar speedSeekBar;

    private PreviewController previewController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PreviewController.PreviewControllerProvider, or the
        // cast throws ClassCastException; onCreateView reads the melribex through this controller,
        // so it must be set first.
        previewController = PreviewController.PreviewControllerProvider.class.cast(activity).getController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_timing_options, container, false);


        timingLabel = (TextView) contentView.findViewById(R.id.lblTiming);
        instagramRadio = (RadioButton) contentView.findViewById(R.id.radioInstagramAutoTime);
        melribexRadio = (RadioButton) contentView.findViewById(R.id.radioMelribexAutoTime);
        speedSeekBar = (SeekBar) contentView.findViewById(R.id.seekSpeed);

        instagramRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success applyAutoTime has already stopped the player and refreshed the
                // preview. The label is then redrawn with a duration of 0, which updateTiming
                // replaces with the preset's per-photo share whenever there are photo frames.
                if (!applyAutoTime(AutoTime.INSTAGRAM)) {
                    // Didn't work for some reason, so make sure we don't leave this stuck down
                    instagramRadio.setChecked(false);
                } else {
                    // Force an update of the display, so the button toggle appears immediately.
                    updateTiming(AutoTime.INSTAGRAM, 0, previewController.melribex.frameCount());
                    // Moves the slider to the duration the melribex now holds; setProgress reports
                    // fromUser as false, so the change listener does not treat this as a drag.
                    speedSeekBar.setProgress(durationToProgress(previewController.melribex.getFirstPhotoFrameDuration()));
                }
            }
        });

        melribexRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the Instagram radio, using the MELRIBEX preset.
                if (!applyAutoTime(AutoTime.MELRIBEX)) {
                    // Didn't work for some reason, so make sure we don't leave this stuck down
                    melribexRadio.setChecked(false);
                } else {
                    // Force an update of the display, so the button toggle appears immediately.
                    updateTiming(AutoTime.MELRIBEX, 0, previewController.melribex.frameCount());
                    speedSeekBar.setProgress(durationToProgress(previewController.melribex.getFirstPhotoFrameDuration()));
                }
            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Duration chosen in the current drag; -1 means none, and onStopTrackingTouch then
            // applies nothing.
            private long pendingDuration = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Turns progress into milliseconds: progress sliderMaxIndex gives the minimum
                    // duration, progress 0 gives the maximum, and each step below the top index
                    // adds 10 ms.
                    pendingDuration = minFrameDurationMillis
                            + (sliderMaxIndex - seekBar.getProgress()) * 10;
                    // Only the label changes while dragging; the melribex is changed on release.
                    updateTiming(null, pendingDuration, previewController.melribex.frameCount());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Also set on touch-down, so a tap released without moving still applies the
                // slider's current duration; playback stops for the drag.
                pendingDuration = minFrameDurationMillis
                        + (sliderMaxIndex - seekBar.getProgress()) * 10;
                previewController.stopPreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (pendingDuration != -1) {
                    try {
                        // Clears any auto-time preset first; if that fails, applyAutoTime has
                        // already shown its dialog and the duration is not applied.
                        if (applyAutoTime(null)) {
                            PreviewController controller = previewController;
                            Log.d("Fg/PreviewController", "setFrameDuration(" + pendingDuration + ")");
                            controller.previewView.player.stop();
                            // Throws IllegalFrameDurationException for a duration the melribex
                            // rejects, which skips the rest of this block and shows the message
                            // below.
                            controller.melribex.setFrameDuration(pendingDuration);
                            controller.melribex.withFrames(new PreviewController$2(controller));
                            controller.refreshPreview();
                            controller.melribex.getTotalDuration();
                            controller.melribex.frameCount();
                        }
                    } catch (IllegalFrameDurationException e) {
                        // Thrown when the requested duration is not accepted by the melribex.
                        Dialogs.showMessage(getActivity(), "Unable to go this fast");
                    }
                }
            }
        });

        // Force an update with the initial values.
        updateTiming(previewController.melribex.getAutoTime(), getFirstFrameDuration(), previewController.melribex.frameCount());
        // The slider follows the stored first photo frame duration, not the value updateTiming may
        // display for a preset; durationToProgress clamps it into the slider range.
        speedSeekBar.setProgress(durationToProgress(getFirstFrameDuration()));

        return contentView;
    }

    private long getFirstFrameDuration() {
        return previewController.melribex.getFirstPhotoFrameDuration();
    }

    /**
     * Returns true if able to set the auto time successfully, false otherwise.
     */
    private boolean applyAutoTime(AutoTime autoTime) {
        // Stops the player before changing the melribex, then refreshes the preview and hands a
        // PreviewController$3 built on the controller to withFrames. Passing null removes any
        // preset, which the slider does before it sets a manual duration. Only
        // IllegalFrameDurationException is caught: it shows the titled error dialog and yields
        // false.
        try {
            PreviewController controller = previewController;
            Log.d("Fg/PreviewController", "setAutoTime(" + (autoTime != null ? autoTime.name() : "null") + ")");
            controller.previewView.player.stop();
            controller.melribex.setAutoTime(autoTime);
            controller.refreshPreview();
            controller.melribex.withFrames(new PreviewController$3(controller));
            controller.melribex.getTotalDuration();
            controller.melribex.frameCount();
            return true;
        } catch (IllegalFrameDurationException e) {
            Dialogs.showTitledMessage(getActivity(), R.string.fg_unable_to_auto_time_title, R.string.fg_unable_to_auto_time_description);
            return false;
        }
    }

    private static int durationToProgress(long imageFrameDuration) {
        // Inverse of the slider's own conversion. A duration 400 ms above the minimum gives
        // sliderMaxIndex - 40. Integer division drops leftover milliseconds, and durations outside
        // the allowed range are clamped to the slider ends.
        int progress = sliderMaxIndex - ((int)imageFrameDuration - minFrameDurationMillis) / 10;
        if (progress < sliderMinIndex) {
            progress = sliderMinIndex;
        }
        if (progress > sliderMaxIndex) {
            progress = sliderMaxIndex;
        }
        return progress;
    }

    /**
     * This should be called whenever anything related to the melribex timing changes to update
     * what is being displayed.
     */
    private void updateTiming(AutoTime autoTime,
                              long imageFrameDurationMillis,
                              int photoFrameCount) {
        // Video frames keep their own durations, so only the remaining photo frames share the
        // per-frame time.
        int nonVideoFrameCount = photoFrameCount - previewController.melribex.totalVideoFrames();
        long videoFramesTotalDurationMillis = previewController.melribex.totalVideoFramesDuration();

        if (autoTime != null && autoTime.equals(AutoTime.MELRIBEX)) {
            melribexRadio.setChecked(true);
            instagramRadio.setChecked(false);

            // Update the image frame duration for display purposes.
            if (nonVideoFrameCount > 0) {
                // A preset fixes the total, so each photo gets what is left after the video
                // frames, split evenly. If the preset were 15000 ms, with 3000 ms of video and 4
                // photos, each photo shows for 3000 ms. Integer division can leave the total a few
                // milliseconds short of the preset.
                imageFrameDurationMillis =
                        (AutoTime.MELRIBEX.duration() - videoFramesTotalDurationMillis) / nonVideoFrameCount;
            }
        } else if (autoTime != null && autoTime.equals(AutoTime.INSTAGRAM)) {
            melribexRadio.setChecked(false);
            instagramRadio.setChecked(true);

            // Update the image frame duration for display purposes.
            if (nonVideoFrameCount > 0) {
                imageFrameDurationMillis =
                        (AutoTime.INSTAGRAM.duration() - videoFramesTotalDurationMillis) / nonVideoFrameCount;
            }
        } else {
            // With no preset, as during a slider drag, both radios are cleared and the passed
            // duration is shown unchanged.
            melribexRadio.setChecked(false);
            instagramRadio.setChecked(false);
        }

        String perFrameTimeString = "";
        // With no photo frames the per-photo suffix is left out, and the photo term of the total
        // below is zero.
        if (nonVideoFrameCount > 0) {
            // Milliseconds to seconds; for example, 1500 ms becomes 1.5 before
            // Strings.formatDecimal formats it.
            float perFrameTimeSeconds = ((float)imageFrameDurationMillis / (float)TimeUnit.SECONDS.toMillis(1L));
            perFrameTimeString =  " / " + Strings.formatDecimal(perFrameTimeSeconds)
                    + getString(R.string.fg_string_second) + " " + getString(R.string.fg_string_per_photo);
        }

        // The total is video time plus photo count times per-photo time, for example 3000 + 4 ×
        // 3000 = 15000 ms, followed by the per-photo suffix when there is one.
        timingLabel.setText(getString(R.string.fg_string_total_time) + ": "
                + Strings.formatDuration(videoFramesTotalDurationMillis
                        + nonVideoFrameCount * imageFrameDurationMillis)
                + perFrameTimeString);
    }

}
