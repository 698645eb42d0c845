/*
 * Action1 capturing a MelribexDetailView. On each emission it runs access$6900 with the view
 * alone, dropping the emitted value, so the payload's type is irrelevant here.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$22 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$22(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$22(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$6900(this.arg$1);
    }
}
