package com.dalviza.melribex.creation;

import com.dalviza.melribex.metrics.events.creation.RenderMelribexVideoStartedEvent;

import rx.functions.Action1;

/**
 * A stateless shared instance. Each call ignores its argument and sends one
 * RenderMelribexVideoStartedEvent.
 */
public final class VideoStartedAction implements Action1 {
    private static final VideoStartedAction INSTANCE = new VideoStartedAction();

    private VideoStartedAction() {
    }

    public static Action1 get() {
        return INSTANCE;
    }

    @Override // rx.functions.Action1
    public final void call(Object obj) {
        new RenderMelribexVideoStartedEvent().send();
    }
}
