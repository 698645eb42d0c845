package com.dalviza.melribex.creation;

import com.dalviza.melribex.metrics.events.creation.RenderMelribexEvent;

import rx.functions.Action1;

/**
 * Runs before a creation melribex is finalized: reports that its render starts. Holds no state,
 * so one shared instance serves every call.
 */
public final class CreationManagerPreFinalizeAction implements Action1 {
    private static final CreationManagerPreFinalizeAction INSTANCE = new CreationManagerPreFinalizeAction();

    private CreationManagerPreFinalizeAction() {
    }

    public static Action1 get() {
        return INSTANCE;
    }

    @Override
    public final void call(final Object o) {
        RenderMelribexEvent.create().send();
    }
}
