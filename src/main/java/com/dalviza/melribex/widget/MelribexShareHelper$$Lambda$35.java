/*
 * Runnable that calls the static MelribexShareHelper.clearShareState with the helper captured at
 * creation. Each create() makes a new instance, and each run() repeats that call.
 */
package com.dalviza.melribex.widget;

final class MelribexShareHelper$$Lambda$35 implements Runnable {
    private final MelribexShareHelper helper;

    private MelribexShareHelper$$Lambda$35(MelribexShareHelper melribexShareHelper) {
        this.helper = melribexShareHelper;
    }

    public static Runnable create(MelribexShareHelper melribexShareHelper) {
        return new MelribexShareHelper$$Lambda$35(melribexShareHelper);
    }

    @Override
    public void run() {
        MelribexShareHelper.clearShareState(this.helper);
    }
}
