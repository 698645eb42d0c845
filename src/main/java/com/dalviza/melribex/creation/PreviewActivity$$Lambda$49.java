/*
 * Runnable that calls PreviewActivity.access$8300 on the activity captured at creation, each time
 * it is run.
 */
package com.dalviza.melribex.creation;


final /* synthetic */ class PreviewActivity$$Lambda$49 implements Runnable {
    /**
     * A strong reference to the activity, kept for as long as this Runnable is held.
     */
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$49(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Runnable lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$49(previewActivity);
    }

    @Override
    public final void run() {
        PreviewActivity.access$8300(this.arg$1);
    }
}
