package com.dalviza.melribex.feed;


/**
 * Runnable bound to one MelribexDetailView$1 instance; each create() call returns a new runnable
 * holding it.
 */
final /* synthetic */ class MelribexDetailView$1$$Lambda$1 implements Runnable {
    private final MelribexDetailView$1 arg$1;

    private MelribexDetailView$1$$Lambda$1(MelribexDetailView$1 melribexDetailView$1) {
        this.arg$1 = melribexDetailView$1;
    }

    public static Runnable create(MelribexDetailView$1 melribexDetailView$1) {
        return new MelribexDetailView$1$$Lambda$1(melribexDetailView$1);
    }

    @Override
    public final void run() {
        // Runs access$4000 on the captured instance, on whatever thread executes this runnable.
        MelribexDetailView$1.access$4000(this.arg$1);
    }
}
