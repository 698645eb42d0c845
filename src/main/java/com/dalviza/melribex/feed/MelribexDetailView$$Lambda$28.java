/*
 * Action1 holding a MelribexDetailView. It casts each emitted item to String and passes the view
 * and string to access$7400.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$28 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$28(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$28(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        // A non-String item throws ClassCastException, while null passes the cast.
        MelribexDetailView.access$7400(this.arg$1, (String) obj);
    }
}
