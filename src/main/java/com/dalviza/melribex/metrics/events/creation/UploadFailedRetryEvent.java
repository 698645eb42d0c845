/*
 * Reports a retry of a failed upload, sending the video's total duration and rendered file size as
 * "Length" and "File Size" through trackAll. Both values are fixed when the event is constructed.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UploadFailedRetryEvent extends AbstractMetricsEvent
{
    private final long length;
    private final long fileSize;

    /**
     * The melribex is read only here; sendEvent uses the stored copies.
     */
    public UploadFailedRetryEvent(final CreationMelribex melribex) {
        this.length   = CreationFlipagrams.totalDurationMillis(melribex);
        this.fileSize = melribex.getVideoRenderLength();
    }

    @Override
    protected final void sendEvent() {
        trackAll("Upload Failed Retry",
        "Length",    length,
        "File Size", fileSize);
    }

}
