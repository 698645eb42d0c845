/*
 * Reports a failed request for video upload credentials. The event keeps the draft's local id, the
 * error and the retry count, and sends them through trackAll together with an error code taken
 * from the error.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import retrofit2.adapter.rxjava.HttpException;

public class ObtainVideoUploadCredentialsFailedEvent extends AbstractMetricsEvent {
    private final String localId;
    private final Throwable error;
    private final int retryCount;

    public ObtainVideoUploadCredentialsFailedEvent(final CreationMelribex melribex, Throwable error, int retryCount) {
        // Only the id is kept, so melribex must not be null here.
        this.localId = melribex.getId();
        this.error = error;
        this.retryCount = retryCount;

    }

    @Override
    protected final void sendEvent() {
        // Stays -1 unless the error is a Retrofit HttpException, in which case it becomes the HTTP
        // status, such as 403. A null error or a non-HTTP error such as a network failure keeps
        // -1.
        int errorCode = -1;
        if (error instanceof HttpException) {
            errorCode = ((HttpException)error).code();
        }

        trackAll("Obtain Video Upload Credentials Failed",
                "Local ID", localId,
                "Error Code", errorCode,
                "Number of Retries", retryCount
        );
    }
}
