/*
 * Consumer that ignores the value it receives and passes a fixed helper, intent and file to
 * MelribexShareHelper.scanAndShareFile. The three values are captured once, at creation, through
 * the factory method.
 */
package com.dalviza.melribex.widget;

import android.content.Intent;

import com.annimon.stream.function.Consumer;

import java.io.File;

final class MelribexShareHelper$$Lambda$37 implements Consumer {
    private final MelribexShareHelper arg$1;
    private final Intent arg$2;
    private final File arg$3;

    private MelribexShareHelper$$Lambda$37(MelribexShareHelper lambdaForm, Intent intent, File file) {
        this.arg$1 = lambdaForm;
        this.arg$2 = intent;
        this.arg$3 = file;
    }

    public static Consumer $default$lambdaFactory$(MelribexShareHelper lambdaForm, Intent intent, File file) {
        return new MelribexShareHelper$$Lambda$37(lambdaForm, intent, file);
    }

    @Override
    public final void accept(Object arg0) {
        // The accepted argument is never read, so each call repeats the same scan-and-share with
        // the captured values.
        MelribexShareHelper.scanAndShareFile(this.arg$1, this.arg$2, this.arg$3);
    }
}
