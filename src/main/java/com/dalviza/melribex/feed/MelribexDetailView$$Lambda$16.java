/*
 * RxJava callback that holds one MelribexDetailView. It drops the emitted item and runs
 * access$6300 on the view once per emission, whatever the item's type or value.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$16 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$16(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$16(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$6300(this.arg$1);
    }
}
