/*
 * Dialog click listener that ignores its dialog and button arguments and passes the captured
 * Action0 to MelribexShareHelper.runAndDismiss.
 */
package com.dalviza.melribex.widget;

import android.content.DialogInterface;


import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$40 implements DialogInterface.OnClickListener {
    private final Action0 arg$1;

    private MelribexShareHelper$$Lambda$40(Action0 action0) {
        this.arg$1 = action0;
    }

    public static DialogInterface.OnClickListener $default$lambdaFactory$(Action0 action0) {
        return new MelribexShareHelper$$Lambda$40(action0);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // It has the same shape as the dismissAndRun listener; the two differ only in which helper
        // method receives the action.
        MelribexShareHelper.runAndDismiss(this.arg$1);
    }
}
