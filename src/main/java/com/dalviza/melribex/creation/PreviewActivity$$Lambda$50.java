/*
 * Runnable that calls PreviewActivity.access$8400 on the activity captured at creation, each time
 * it is run.
 */
package com.dalviza.melribex.creation;


final /* synthetic */ class PreviewActivity$$Lambda$50 implements Runnable {
    /**
     * A strong reference to the activity, kept for as long as this Runnable is held.
     */
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$50(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Runnable lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$50(previewActivity);
    }

    @Override
    public final void run() {
        PreviewActivity.access$8400(this.arg$1);
    }
}
