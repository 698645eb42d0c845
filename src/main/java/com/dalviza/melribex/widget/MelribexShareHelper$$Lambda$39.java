/*
 * Runnable that captures a helper, a progress dialog, an int and an Action0 at creation. When it
 * runs, it forwards all four to MelribexShareHelper.updateProgressAndRun.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;


import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$39 implements Runnable {
    private final MelribexShareHelper arg$1;
    private final ProgressDialog arg$2;
    /**
     * The int is passed on exactly as captured; its meaning is set by updateProgressAndRun.
     */
    private final int arg$3;
    private final Action0 arg$4;

    private MelribexShareHelper$$Lambda$39(MelribexShareHelper lambdaForm, ProgressDialog progressDialog, int i, Action0 action0) {
        this.arg$1 = lambdaForm;
        this.arg$2 = progressDialog;
        this.arg$3 = i;
        this.arg$4 = action0;
    }

    public static Runnable $default$lambdaFactory$(MelribexShareHelper lambdaForm, ProgressDialog progressDialog, int i, Action0 action0) {
        return new MelribexShareHelper$$Lambda$39(lambdaForm, progressDialog, i, action0);
    }

    @Override
    public final void run() {
        // Values reach the helper in field order, so the factory's argument order must match the
        // helper's parameters.
        MelribexShareHelper.updateProgressAndRun(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
    }
}
