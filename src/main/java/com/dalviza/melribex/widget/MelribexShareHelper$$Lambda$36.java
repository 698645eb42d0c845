/*
 * Predicate over activities, kept as one shared stateless instance; each test casts its argument
 * to BaseActivity, so any other type throws ClassCastException.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.BaseActivity;


final class MelribexShareHelper$$Lambda$36 implements Predicate {
    /**
     * One instance serves every caller, since the constructor is private and the predicate holds
     * no state.
     */
    private static final MelribexShareHelper$$Lambda$36 instance = new MelribexShareHelper$$Lambda$36();

    private MelribexShareHelper$$Lambda$36() {
    }

    public static Predicate $default$instance() {
        return instance;
    }

    @Override
    public final boolean test(Object arg0) {
        // Decision rests wholly on MelribexShareHelper.canShareFrom for that activity.
        return MelribexShareHelper.canShareFrom((BaseActivity) arg0);
    }
}
