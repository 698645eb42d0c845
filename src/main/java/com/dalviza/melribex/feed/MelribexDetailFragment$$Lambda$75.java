/*
 * Dismiss listener holding one fragment; whenever a dialog is dismissed it calls access$9800 with
 * that fragment and ignores which dialog was passed in.
 */
package com.dalviza.melribex.feed;

import android.content.DialogInterface;


final /* synthetic */ class MelribexDetailFragment$$Lambda$75 implements DialogInterface.OnDismissListener {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$75(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        MelribexDetailFragment.access$9800(this.arg$1);
    }

    /**
     * A new listener is made per call, and it keeps the fragment reachable for as long as a dialog
     * holds the listener.
     */
    public static DialogInterface.OnDismissListener lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$75(melribexDetailFragment);
    }
}
