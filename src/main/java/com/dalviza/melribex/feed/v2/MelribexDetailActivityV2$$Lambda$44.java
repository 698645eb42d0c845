/*
 * Dialog button listener that only dismisses the dialog it is attached to, with no captured state.
 */
package com.dalviza.melribex.feed.v2;

import android.content.DialogInterface;


final class MelribexDetailActivityV2$$Lambda$44 implements DialogInterface.OnClickListener {
    /**
     * With nothing captured, lambdaFactory$ returns this one shared instance to every caller.
     */
    private static final MelribexDetailActivityV2$$Lambda$44 instance = new MelribexDetailActivityV2$$Lambda$44();

    private MelribexDetailActivityV2$$Lambda$44() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public final void onClick(DialogInterface x$1, int x$2) {
        x$1.dismiss();
    }
}
