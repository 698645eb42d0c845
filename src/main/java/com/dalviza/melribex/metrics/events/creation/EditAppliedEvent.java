/*
 * Counts editing actions in int fields and reports all nine counters at once to both the Amplitude
 * and Appboy calls. A static shared instance lets separate callers add to the same counters.
 * Sending clears that instance, so the next getInstance call starts again from zero.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class EditAppliedEvent extends AbstractMetricsEvent {

    private static EditAppliedEvent instance;

    private final String eventName = "Edit Applied";
    public int fitFill = 0;
    public int crop = 0;
    public int text = 0;
    public int rotate = 0;
    public int duplicate = 0;
    public int delete = 0;
    public int videoEditor = 0;
    public int muteUnmute = 0;
    /**
     * Private, so it changes only through incrementPrevNext, which returns this for chaining.
     */
    private int prevNext = 0;

    public static EditAppliedEvent getInstance() {
        if (instance == null) instance = new EditAppliedEvent();
        return instance;
    }

    /**
     * A directly built instance is separate from the shared one, yet sending it still clears the
     * shared instance.
     */
    public EditAppliedEvent () {
    }

    @Override
    protected final void sendEvent () {
        trackAmplitudeArgs(eventName,
                "Fit Fill", fitFill,
                "Crop", crop,
                "Text", text,
                "Rotate", rotate,
                "Duplicate", duplicate,
                "Delete", delete,
                "Video Editor", videoEditor,
                "Mute Unmute", muteUnmute,
                "Prev Next", prevNext);
        trackAppboyArgs(eventName,
                "Fit Fill", fitFill,
                "Crop", crop,
                "Text", text,
                "Rotate", rotate,
                "Duplicate", duplicate,
                "Delete", delete,
                "Video Editor", videoEditor,
                "Mute Unmute", muteUnmute,
                "Prev Next", prevNext);

        // After this, getInstance hands out a fresh object, so counts gathered on the sent
        // instance are not carried into the next report.
        instance = null;
    }

    public final EditAppliedEvent incrementPrevNext() {
        prevNext++;
        return this;
    }
}
