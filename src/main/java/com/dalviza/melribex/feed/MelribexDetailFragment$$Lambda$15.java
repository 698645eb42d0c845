/*
 * Acts as a dialog dismiss listener that calls resumeCurrentPlayback on the captured fragment
 * whenever a dialog it is attached to is dismissed.
 */
package com.dalviza.melribex.feed;

import android.content.DialogInterface;

final class MelribexDetailFragment$$Lambda$15 implements DialogInterface.OnDismissListener {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$15(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static DialogInterface.OnDismissListener create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$15(melribexDetailFragment);
    }

    /**
     * The dialogInterface argument is not read, so any dismissed dialog leads to the same resume
     * call.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.arg$1.resumeCurrentPlayback();
    }
}
