/*
 * Reports a failed upload with the video's total duration, rendered file size, retry count and an
 * error code. The constructor copies the figures and keeps the Throwable. sendEvent turns the
 * Throwable into a code and sends all four values through trackAll.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import retrofit2.adapter.rxjava.HttpException;

public class UploadFailedEvent extends AbstractMetricsEvent
{
    private final long length;
    private final long fileSize;
    private final int  retries;
    private final Throwable error;

    /**
     * Duration and rendered video length are copied from the melribex here, so later changes to
     * it are not reported.
     */
    public UploadFailedEvent(final CreationMelribex melribex, Throwable error, int retries) {
        this.length   = CreationFlipagrams.totalDurationMillis(melribex);
        this.fileSize = melribex.getVideoRenderLength();
        this.retries  = retries;
        this.error    = error;
    }

    @Override
    protected final void sendEvent() {
        // Stays -1 for a null error or any non-HttpException error; an HttpException with status
        // 503 sends 503.
        int errorCode = -1;
        if(this.error instanceof HttpException){
            errorCode = ((HttpException)this.error).code();
        }

        trackAll("Upload Failed",
        "Length",            length,
        "File Size",         fileSize,
        "Number of Retries", retries,
        "Error Code",        errorCode);
    }

}
