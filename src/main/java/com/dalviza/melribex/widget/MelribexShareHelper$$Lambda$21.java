/*
 * Packages a failure as a Runnable: run() passes the captured helper, progress dialog, error and
 * action to the static MelribexShareHelper.showShareError. The Throwable is fixed at creation, so
 * a later run still reports that same error.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$21 implements Runnable {
    private final MelribexShareHelper helper;
    private final ProgressDialog progressDialog;
    private final Throwable error;
    private final Action0 action;

    private MelribexShareHelper$$Lambda$21(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog, Throwable th, Action0 action0) {
        this.helper = melribexShareHelper;
        this.progressDialog = progressDialog;
        this.error = th;
        this.action = action0;
    }

    /**
     * Each call returns a new Runnable, so errors captured for separate failures stay separate.
     */
    public static Runnable create(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog, Throwable th, Action0 action0) {
        return new MelribexShareHelper$$Lambda$21(melribexShareHelper, progressDialog, th, action0);
    }

    @Override
    public void run() {
        MelribexShareHelper.showShareError(this.helper, this.progressDialog, this.error, this.action);
    }
}
