/*
 * Ignores the emitted value and dismisses the captured progress dialog through the static
 * MelribexShareHelper.dismissProgress, so any emission, of any type or null, triggers the same
 * dismissal.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import rx.functions.Action1;

public final class MelribexShareHelper$$Lambda$17 implements Action1 {
    private final ProgressDialog progressDialog;

    private MelribexShareHelper$$Lambda$17(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public static Action1 create(ProgressDialog progressDialog) {
        return new MelribexShareHelper$$Lambda$17(progressDialog);
    }

    @Override
    public void call(Object obj) {
        MelribexShareHelper.dismissProgress(this.progressDialog);
    }
}
