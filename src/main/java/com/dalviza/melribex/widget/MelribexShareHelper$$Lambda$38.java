/*
 * Dialog click listener that ignores which dialog and button fired it and passes its captured
 * Action0 to MelribexShareHelper.dismissAndRun.
 */
package com.dalviza.melribex.widget;

import android.content.DialogInterface;


import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$38 implements DialogInterface.OnClickListener {
    private final Action0 arg$1;

    private MelribexShareHelper$$Lambda$38(Action0 action0) {
        this.arg$1 = action0;
    }

    public static DialogInterface.OnClickListener $default$lambdaFactory$(Action0 action0) {
        return new MelribexShareHelper$$Lambda$38(action0);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Both listener arguments are dropped; only the captured action reaches the helper.
        MelribexShareHelper.dismissAndRun(this.arg$1);
    }
}
