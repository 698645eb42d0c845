/*
 * Predicate whose result depends only on a boolean captured at creation, decided by
 * MelribexShareHelper.matchesFlag.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Predicate;


final class MelribexShareHelper$$Lambda$41 implements Predicate {
    private final boolean arg$1;

    private MelribexShareHelper$$Lambda$41(boolean z) {
        this.arg$1 = z;
    }

    public static Predicate $default$lambdaFactory$(boolean z) {
        return new MelribexShareHelper$$Lambda$41(z);
    }

    @Override
    public final boolean test(Object arg0) {
        // The tested element arg0 is never read; only the captured flag reaches matchesFlag.
        return MelribexShareHelper.matchesFlag(this.arg$1);
    }
}
