/*
 * A Runnable bound to one fragment; each run calls access$9900 with it. It can be posted or run
 * more than once, and every run repeats the call.
 */
package com.dalviza.melribex.feed;


final /* synthetic */ class MelribexDetailFragment$$Lambda$77 implements Runnable {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$77(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    @Override
    public void run() {
        MelribexDetailFragment.access$9900(this.arg$1);
    }

    public static Runnable lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$77(melribexDetailFragment);
    }
}
