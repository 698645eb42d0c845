/*
 * Consumer from com.annimon.stream, bound to a MelribexDetailView. It casts each accepted value to
 * Float and passes the view and value to access$7700.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Consumer;

final class MelribexDetailView$$Lambda$32 implements Consumer {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$32(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Consumer lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$32(melribexDetailView);
    }

    @Override
    public final void accept(Object obj) {
        // Only a Float or null survives the cast; an Integer or Double throws ClassCastException.
        MelribexDetailView.access$7700(this.arg$1, (Float) obj);
    }
}
