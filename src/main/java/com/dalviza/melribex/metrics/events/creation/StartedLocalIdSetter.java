/*
 * Adapts one SaveMelribexStartedEvent into a Consumer that writes each value it receives into that
 * event's localId field.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.function.Consumer;

public final class StartedLocalIdSetter implements Consumer {

    private final SaveMelribexStartedEvent event;

    private StartedLocalIdSetter(SaveMelribexStartedEvent event) {
        this.event = event;
    }

    public static Consumer create(SaveMelribexStartedEvent event) {
        return new StartedLocalIdSetter(event);
    }

    @Override
    public final void accept(Object o) {
        // Non-String input throws ClassCastException; each call overwrites the id stored earlier.
        event.localId = (String) o;
    }
}
