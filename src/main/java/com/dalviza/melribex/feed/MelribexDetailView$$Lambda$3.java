/*
 * Dismiss listener for dialogs, bound to a MelribexDetailView. When any dialog it is attached to
 * is dismissed, it calls access$5300 with the view.
 */
package com.dalviza.melribex.feed;

import android.content.DialogInterface;

final class MelribexDetailView$$Lambda$3 implements DialogInterface.OnDismissListener {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$3(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static DialogInterface.OnDismissListener lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$3(melribexDetailView);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The dismissed dialogInterface is ignored, so the same action runs no matter which dialog
        // closed.
        MelribexDetailView.access$5300(this.arg$1);
    }
}
