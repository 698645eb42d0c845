package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UploadMelribexVideoFinishedEvent extends AbstractMetricsEvent
{
    private final long length;
    private final long fileSize;
    private final int  retries;
    private final long timeToUpload;

    /**
     * timeToUpload and retries are passed through unchanged, so their units come from the caller.
     * Duration and file size are copied from the melribex here.
     */
    public UploadMelribexVideoFinishedEvent(final CreationMelribex melribex, long timeToUpload, int retries) {
        this.length         = CreationFlipagrams.totalDurationMillis(melribex);
        this.fileSize       = melribex.getVideoRenderLength();
        this.retries        = retries;
        this.timeToUpload   = timeToUpload;
    }

    @Override
    protected final void sendEvent() {
        trackAll("Upload Melribex Video Finished",
        "Length",            length,
        "File Size",         fileSize,
        "Time to Upload",    timeToUpload,
        "Number of Retries", retries);
    }

}
