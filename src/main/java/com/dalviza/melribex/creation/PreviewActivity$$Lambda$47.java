package com.dalviza.melribex.creation;


/**
 * Calls dismissProgressDialog on the captured activity when the player shows its first frame, so
 * that method must stay reachable from this package.
 */
final /* synthetic */ class PreviewActivity$$Lambda$47 implements PreviewFilterPlayer.onFirstFrameAvailableListener {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$47(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static PreviewFilterPlayer.onFirstFrameAvailableListener lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$47(previewActivity);
    }

    @Override
    public final void onFirstFrameAvailable() {
        this.arg$1.dismissProgressDialog();
    }
}
