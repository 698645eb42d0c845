/*
 * Sends one analytics hit when a melribex has been created. The frame count is the event value,
 * and the two labels are joined into one custom dimension. The caller sets the public fields after
 * create().
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;

/**
 * An event fired when the users finishes creating a melribex.
 */
public class MelribexCreationSuccessEvent extends AbstractMetricsEvent {
    public String sourceLabel;
    public String detailLabel;
    public Integer frameCount;

    public static MelribexCreationSuccessEvent create() {
        return new MelribexCreationSuccessEvent();
    }

    @Override
    public final void sendEvent() {
        // A null label becomes the text "null" in the joined string; e.g. source "Camera" with
        // detail null gives "Camera | null".
        Tracking.trackGaEvent(
                "Refine",
                "MelribexCreationSuccess",
                "frameCount",
                this.frameCount,
                CustomDimension.builder()
                        .put(Integer.valueOf(12), this.sourceLabel + " | " + this.detailLabel)
                        .build()
        );
    }
}
