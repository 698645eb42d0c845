/*
 * Callable that captures everything a transcode-for-share step needs: a transcoder, two files, a
 * flag, a string, a progress dialog and a follow-up Action0. On call, it runs transcodeForShare on
 * the captured helper and returns that result, so creating it does no work by itself.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import com.dalviza.melribex.api.creation.MelribexTranscoder;

import java.io.File;
import java.util.concurrent.Callable;

import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$44 implements Callable {
    private final MelribexShareHelper arg$1;
    private final MelribexTranscoder arg$2;
    private final File arg$3;
    private final File arg$4;
    private final boolean arg$5;
    private final String arg$6;
    private final ProgressDialog arg$7;
    private final Action0 arg$8;

    /**
     * The arguments are stored in the order transcodeForShare takes them. Swapping the two File
     * arguments at the factory would swap them in that call too.
     */
    private MelribexShareHelper$$Lambda$44(MelribexShareHelper lambdaForm, MelribexTranscoder melribexTranscoder, File file, File file2, boolean z, String str, ProgressDialog progressDialog, Action0 action0) {
        this.arg$1 = lambdaForm;
        this.arg$2 = melribexTranscoder;
        this.arg$3 = file;
        this.arg$4 = file2;
        this.arg$5 = z;
        this.arg$6 = str;
        this.arg$7 = progressDialog;
        this.arg$8 = action0;
    }

    public static Callable $default$lambdaFactory$(MelribexShareHelper lambdaForm, MelribexTranscoder melribexTranscoder, File file, File file2, boolean z, String str, ProgressDialog progressDialog, Action0 action0) {
        return new MelribexShareHelper$$Lambda$44(lambdaForm, melribexTranscoder, file, file2, z, str, progressDialog, action0);
    }

    @Override
    public final Object call() throws Exception {
        // Because call declares throws Exception, any exception from transcodeForShare propagates
        // to whoever invokes this callable.
        return this.arg$1.transcodeForShare(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8);
    }
}
