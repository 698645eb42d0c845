/*
 * Dialog dismiss listener that calls access$8500 on the captured MelribexDetailActivityV2 when the
 * dialog it is set on is dismissed.
 */
package com.dalviza.melribex.feed.v2;

import android.content.DialogInterface;


final class MelribexDetailActivityV2$$Lambda$55 implements DialogInterface.OnDismissListener {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$55(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static DialogInterface.OnDismissListener lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$55(melribexDetailActivityV2);
    }

    @Override
    public final void onDismiss(DialogInterface x$1) {
        // The dismissed dialog is not passed on, so access$8500 receives only the activity,
        // however the dialog was closed.
        MelribexDetailActivityV2.access$8500(this.arg$1);
    }
}
