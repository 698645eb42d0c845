/*
 * Ignores the value it receives and passes 0.0f to the wrapped action, so the same progress
 * callback can be set back to zero.
 */
package com.dalviza.melribex.creation;

import rx.functions.Action1;

public final class ProgressResetAction implements Action1 {
    private final Action1 action;

    private ProgressResetAction(Action1 action) {
        this.action = action;
    }

    public static Action1 create(Action1 action) {
        return new ProgressResetAction(action);
    }

    @Override // rx.functions.Action1
    public final void call(Object obj) {
        this.action.call(Float.valueOf(0.0f));
    }
}
