/*
 * Turns a dialog button click into closing the activity, by implementing
 * DialogInterface.OnClickListener around a captured FinishMelribexCoverImageActivity.
 */
package com.dalviza.melribex.activity.share;

import android.content.DialogInterface;


final class FinishMelribexCoverImageActivity$$Lambda$80 implements DialogInterface.OnClickListener {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$80(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$80(activity);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Neither the dialog nor the button index is checked, so every button wired to this
        // listener finishes the activity.
        this.activity.finish();
    }
}
