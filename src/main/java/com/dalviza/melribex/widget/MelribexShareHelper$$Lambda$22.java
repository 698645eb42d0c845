/*
 * Forwards progress pairs to the static MelribexShareHelper.updateShareProgress along with the
 * captured helper and dialog, keeping the two Long values in the order they arrive.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import rx.functions.Action2;

final class MelribexShareHelper$$Lambda$22 implements Action2 {
    private final MelribexShareHelper helper;
    private final ProgressDialog progressDialog;

    private MelribexShareHelper$$Lambda$22(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog) {
        this.helper = melribexShareHelper;
        this.progressDialog = progressDialog;
    }

    public static Action2 create(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog) {
        return new MelribexShareHelper$$Lambda$22(melribexShareHelper, progressDialog);
    }

    @Override
    public void call(Object obj, Object obj2) {
        // Each value is cast to Long, so another boxed type such as Integer throws
        // ClassCastException instead of being converted.
        MelribexShareHelper.updateShareProgress(this.helper, this.progressDialog, (Long) obj, (Long) obj2);
    }
}
