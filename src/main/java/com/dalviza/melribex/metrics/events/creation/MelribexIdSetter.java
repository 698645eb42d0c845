/*
 * Adapts one SaveMelribexFinishedEvent into a Consumer that writes each value it receives into
 * that event's melribexId field.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.function.Consumer;

public final class MelribexIdSetter implements Consumer {

    private final SaveMelribexFinishedEvent event;

    private MelribexIdSetter(SaveMelribexFinishedEvent event) {
        this.event = event;
    }

    public static Consumer create(SaveMelribexFinishedEvent event) {
        return new MelribexIdSetter(event);
    }

    @Override
    public final void accept(Object o) {
        // Non-String input throws ClassCastException; each call replaces whatever id the previous
        // call stored.
        event.melribexId = (String) o;
    }
}
