/*
 * Stream callback that holds a MelribexDetailView and, for every item it receives, calls
 * access$6800 on that view. The item itself is ignored, so no cast can fail.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$21 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$21(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$21(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$6800(this.arg$1);
    }
}
