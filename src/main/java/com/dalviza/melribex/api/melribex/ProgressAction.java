/*
 * Forwards the S3 transfer event of each upload event to a wrapped action as progress, without
 * changing the event. In UploadMelribexFunc it runs on the chosen scheduler, before events without
 * a server melribex are filtered out.
 */
package com.dalviza.melribex.api.melribex;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dalviza.melribex.api.creation.CreationMelribexUploadEvent;

import rx.functions.Action1;

final class ProgressAction implements Action1 {
    private final Action1 action;

    private ProgressAction(final Action1 action) {
        this.action = action;
    }

    public static Action1 create(final Action1 action) {
        return new ProgressAction(action);
    }

    public final void call(final Object o) {
        final CreationMelribexUploadEvent event = (CreationMelribexUploadEvent) o;
        // only forward progress while the transfer is still running
        if (event.s3Event != null && event.s3Event.state == TransferState.IN_PROGRESS) {
            this.action.call(event.s3Event);
        }
    }
}
