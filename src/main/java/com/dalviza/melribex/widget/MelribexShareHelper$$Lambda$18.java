/*
 * Feeds pairs of Long values, together with the captured dialog, to the helper's
 * showSavingProgress: the first argument goes in as total and the second as saved.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import rx.functions.Action2;

public final class MelribexShareHelper$$Lambda$18 implements Action2 {
    private final MelribexShareHelper helper;
    private final ProgressDialog progressDialog;

    private MelribexShareHelper$$Lambda$18(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog) {
        this.helper = melribexShareHelper;
        this.progressDialog = progressDialog;
    }

    public static Action2 create(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog) {
        return new MelribexShareHelper$$Lambda$18(melribexShareHelper, progressDialog);
    }

    @Override
    public void call(Object total, Object saved) {
        // Both casts throw ClassCastException if a non-Long arrives, for example an Integer; a
        // null value passes the cast unchanged.
        this.helper.showSavingProgress(this.progressDialog, (Long) total, (Long) saved);
    }
}
