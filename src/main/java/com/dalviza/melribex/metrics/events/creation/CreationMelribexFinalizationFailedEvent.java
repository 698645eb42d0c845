/*
 * Reports a failed finalization to the Answers call, adding the class name and message of the
 * causing Throwable when one was given.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class CreationMelribexFinalizationFailedEvent extends AbstractMetricsEvent {

    private String errorClass;
    private String errorMessage;

    public static CreationMelribexFinalizationFailedEvent create() {
        return new CreationMelribexFinalizationFailedEvent();
    }

    /**
     * e must be non-null because getClass is called on it; its message may be null and is sent as
     * is.
     */
    public final CreationMelribexFinalizationFailedEvent setError(final Throwable e) {
        errorClass = e.getClass().getName();
        errorMessage = e.getMessage();
        return this;
    }

    @Override
    protected final void sendEvent() {
        String eventName = "Creation Melribex Finalization Failed";
        // Without setError, the event goes out with an empty argument array.
        if (errorClass == null) {
            trackAnswers(eventName, new Object[0]);
        } else {
            trackAnswers(eventName, "class", errorClass, "message", errorMessage);
        }
    }

}
