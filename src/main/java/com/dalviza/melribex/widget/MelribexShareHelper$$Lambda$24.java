/*
 * Failure callback for a share stream: each error is cast to Throwable and passed, with the
 * captured helper and progress dialog, to the static MelribexShareHelper.onShareFailed.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import rx.functions.Action1;

final class MelribexShareHelper$$Lambda$24 implements Action1 {
    private final MelribexShareHelper helper;
    private final ProgressDialog progressDialog;

    private MelribexShareHelper$$Lambda$24(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog) {
        this.helper = melribexShareHelper;
        this.progressDialog = progressDialog;
    }

    public static Action1 create(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog) {
        return new MelribexShareHelper$$Lambda$24(melribexShareHelper, progressDialog);
    }

    @Override
    public void call(Object obj) {
        // A value that is not a Throwable throws ClassCastException here and never reaches
        // onShareFailed.
        MelribexShareHelper.onShareFailed(this.helper, this.progressDialog, (Throwable) obj);
    }
}
