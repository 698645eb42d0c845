/*
 * Action1 that treats the value it receives as a Throwable. It forwards that value, with a
 * captured progress dialog, two files and a follow-up Action0, to onTranscodeFailed on the
 * captured helper.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import java.io.File;

import rx.functions.Action0;
import rx.functions.Action1;

final class MelribexShareHelper$$Lambda$46 implements Action1 {
    private final MelribexShareHelper arg$1;
    private final ProgressDialog arg$2;
    private final File arg$3;
    private final File arg$4;
    private final Action0 arg$5;

    private MelribexShareHelper$$Lambda$46(MelribexShareHelper lambdaForm, ProgressDialog progressDialog, File file, File file2, Action0 action0) {
        this.arg$1 = lambdaForm;
        this.arg$2 = progressDialog;
        this.arg$3 = file;
        this.arg$4 = file2;
        this.arg$5 = action0;
    }

    public static Action1 $default$lambdaFactory$(MelribexShareHelper lambdaForm, ProgressDialog progressDialog, File file, File file2, Action0 action0) {
        return new MelribexShareHelper$$Lambda$46(lambdaForm, progressDialog, file, file2, action0);
    }

    @Override
    public final void call(Object arg0) {
        // The cast limits this to error callbacks, since a non-Throwable value throws
        // ClassCastException. The error is passed last, after the captured values.
        this.arg$1.onTranscodeFailed(this.arg$2, this.arg$3, this.arg$4, this.arg$5, (Throwable) arg0);
    }
}
