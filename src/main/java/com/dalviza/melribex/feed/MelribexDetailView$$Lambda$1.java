/*
 * Adapts a MelribexDetailView to Runnable: each run() calls the view's static access$5200 with the
 * captured view, so the work runs wherever and whenever the Runnable is posted.
 */
package com.dalviza.melribex.feed;

final class MelribexDetailView$$Lambda$1 implements Runnable {
    /**
     * The view to act on, fixed when the instance is built.
     */
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$1(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Runnable lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$1(melribexDetailView);
    }

    @Override
    public final void run() {
        MelribexDetailView.access$5200(this.arg$1);
    }
}
