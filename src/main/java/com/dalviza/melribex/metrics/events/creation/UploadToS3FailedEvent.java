/*
 * Reports a failed S3 upload with the HTTP status, retry count, upload progress, file size, error
 * domain and error message. The melribex is kept by reference, so its rendered length is read when
 * sendEvent runs rather than at construction.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import retrofit2.adapter.rxjava.HttpException;

public class UploadToS3FailedEvent extends AbstractMetricsEvent
{
    private final CreationMelribex melribex;
    private final Throwable error;
    private final int  retries;
    private final String errorDomain;
    private final long bytesUploaded;

    /**
     * bytesUploaded is measured against the melribex's rendered video length when the progress
     * value is computed.
     */
    public UploadToS3FailedEvent(final CreationMelribex melribex, Throwable error, int retries, String errorDomain, long bytesUploaded) {
        this.melribex = melribex;
        this.error = error;
        this.retries = retries;
        this.errorDomain = errorDomain;
        this.bytesUploaded = bytesUploaded;
    }

    @Override
    protected final void sendEvent() {
        // Stays -1 for a null error or any error that is not an HttpException.
        int errorCode = -1;
        if(this.error instanceof HttpException){
            errorCode = ((HttpException)this.error).code();
        }

        final long length         = melribex.getVideoRenderLength();
        // A fraction, not scaled by 100: 2,500,000 bytes of a 10,000,000-byte file gives 0.25. A
        // zero length gives 0 instead of the Infinity or NaN that double division would produce.
        final double progress     = length != 0 ? bytesUploaded / (double)length : 0;

        // Error Description falls back to "unknown" when error is null or its message is null.
        trackAll("S3 Upload Failed",
                "Error Code",          errorCode,
                "Number of Retries",   retries,
                "Progress Percentage", progress,
                "File Size",           length,
                "Error Domain",        errorDomain,
                "Error Description",   Optional.ofNullable(error).map(Throwable::getMessage).orElse("unknown")
        );
    }
}
