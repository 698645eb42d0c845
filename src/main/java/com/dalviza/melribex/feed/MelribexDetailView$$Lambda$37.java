/*
 * Supplier holding a MelribexDetailView. Each get() calls access$7900 on the view again, so the
 * value reflects the view's state when requested, not when the supplier was built.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Supplier;

final class MelribexDetailView$$Lambda$37 implements Supplier {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$37(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Supplier lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$37(melribexDetailView);
    }

    @Override
    public final Object get() {
        return MelribexDetailView.access$7900(this.arg$1);
    }
}
