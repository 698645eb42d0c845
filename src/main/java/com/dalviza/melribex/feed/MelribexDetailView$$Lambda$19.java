/*
 * Turns emissions into calls of access$6600 on a captured MelribexDetailView. The emitted object
 * is never read, so null or any type is accepted without a cast.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$19 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$19(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$19(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$6600(this.arg$1);
    }
}
