/*
 * Error handler for a transcoding stream: call() casts the emitted error to Throwable and passes
 * it, with the captured progress dialog and action, to the helper's handleTranscodeError.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import rx.functions.Action0;
import rx.functions.Action1;

public final class MelribexShareHelper$$Lambda$20 implements Action1 {
    private final MelribexShareHelper helper;
    private final ProgressDialog progressDialog;
    /**
     * This action is held only to be passed on; this class never runs it itself.
     */
    private final Action0 action;

    private MelribexShareHelper$$Lambda$20(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog, Action0 action0) {
        this.helper = melribexShareHelper;
        this.progressDialog = progressDialog;
        this.action = action0;
    }

    public static Action1 create(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog, Action0 action0) {
        return new MelribexShareHelper$$Lambda$20(melribexShareHelper, progressDialog, action0);
    }

    @Override
    public void call(Object error) {
        this.helper.handleTranscodeError(this.progressDialog, this.action, (Throwable) error);
    }
}
