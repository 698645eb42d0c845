/*
 * Action with no arguments that passes the captured progress dialog to the static
 * MelribexShareHelper.dismissShareProgress, so it can be registered wherever an Action0 is
 * expected.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$25 implements Action0 {
    private final ProgressDialog progressDialog;

    private MelribexShareHelper$$Lambda$25(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public static Action0 create(ProgressDialog progressDialog) {
        return new MelribexShareHelper$$Lambda$25(progressDialog);
    }

    @Override
    public void call() {
        MelribexShareHelper.dismissShareProgress(this.progressDialog);
    }
}
