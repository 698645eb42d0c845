/*
 * Reports a failed save of a creation through trackAll. The creation, the error and the retry
 * count are fixed at construction and read only when sending.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import retrofit2.adapter.rxjava.HttpException;

public class SaveMelribexFailedEvent extends AbstractMetricsEvent {
    private final int retryCount;
    private final Throwable error;
    private final CreationMelribex melribex;

    public SaveMelribexFailedEvent(CreationMelribex melribex, Throwable error, int retryCount) {
        this.melribex = melribex;
        this.error = error;
        this.retryCount = retryCount;
    }

    @Override
    protected final void sendEvent() {
        // Only an HttpException yields a status code, such as 404. Any other error, including a
        // null one, is reported as -1 because instanceof is false.
        int errorCode = (error instanceof HttpException) ? ((HttpException) error).code() : -1;

        // The melribex must not be null here, because getId() is called on it.
        trackAll("Save Melribex Failed",
                "Local ID", melribex.getId(),
                "Error Code", errorCode,
                "Number of Retries", retryCount);
    }
}
