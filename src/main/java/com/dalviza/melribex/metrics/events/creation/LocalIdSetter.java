/*
 * Adapts one SaveMelribexFinishedEvent into a Consumer that writes each value it receives into
 * that event's localId field.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.function.Consumer;

public final class LocalIdSetter implements Consumer {

    private final SaveMelribexFinishedEvent event;

    private LocalIdSetter(SaveMelribexFinishedEvent event) {
        this.event = event;
    }

    public static Consumer create(SaveMelribexFinishedEvent event) {
        return new LocalIdSetter(event);
    }

    @Override
    public final void accept(Object o) {
        // Non-String input throws ClassCastException; each call overwrites the id stored by the
        // call before it.
        event.localId = (String) o;
    }
}
