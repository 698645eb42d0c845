/*
 * Action that ignores its input and emits false on the captured holder's actionRelay, the
 * counterpart of the action emitting true; the relay is looked up only when the action runs and
 * must be set by then.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;


import rx.functions.Action1;

public final class PendingRequestsTypeViewHolder$$Lambda$5 implements Action1 {
    private final PendingRequestsTypeViewHolder holder;

    private PendingRequestsTypeViewHolder$$Lambda$5(PendingRequestsTypeViewHolder pendingRequestsTypeViewHolder) {
        this.holder = pendingRequestsTypeViewHolder;
    }

    public static Action1 create(PendingRequestsTypeViewHolder pendingRequestsTypeViewHolder) {
        return new PendingRequestsTypeViewHolder$$Lambda$5(pendingRequestsTypeViewHolder);
    }

    @Override
    public final void call(Object obj) {
        this.holder.actionRelay.call(Boolean.valueOf(false));
    }
}
