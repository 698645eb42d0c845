/*
 * Consumer that holds a MelribexDetailView and ignores the value it accepts. Each accept() calls
 * access$8100 on the view, so the consumer reacts only to the fact that a value arrived.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Consumer;

final class MelribexDetailView$$Lambda$41 implements Consumer {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$41(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Consumer lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$41(melribexDetailView);
    }

    @Override
    public final void accept(Object obj) {
        MelribexDetailView.access$8100(this.arg$1);
    }
}
