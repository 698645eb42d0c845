/*
 * Progress listener bound to one PreviewActivity that relays each onProgress callback to
 * PreviewActivity.access$8000.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.player.VideoPlayerProgressHelper;


final /* synthetic */ class PreviewActivity$$Lambda$46 implements VideoPlayerProgressHelper.OnProgressListener {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$46(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static VideoPlayerProgressHelper.OnProgressListener lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$46(previewActivity);
    }

    @Override
    public final void onProgress(long position, long duration) {
        // Position and duration pass through unchanged as longs, in that order, with no conversion
        // or range check at this point.
        PreviewActivity.access$8000(this.arg$1, position, duration);
    }
}
