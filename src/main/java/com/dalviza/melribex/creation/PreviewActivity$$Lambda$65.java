package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.music.AudioInfo;


import rx.functions.Action1;

/**
 * Captures the activity and an AudioInfo at creation. The AudioInfo stays fixed for this instance,
 * and each emitted melribex reaches access$9400 alongside it.
 */
final /* synthetic */ class PreviewActivity$$Lambda$65 implements Action1 {
    private final PreviewActivity arg$1;
    private final AudioInfo arg$2;

    private PreviewActivity$$Lambda$65(PreviewActivity previewActivity, AudioInfo audioInfo) {
        this.arg$1 = previewActivity;
        this.arg$2 = audioInfo;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity, AudioInfo audioInfo) {
        return new PreviewActivity$$Lambda$65(previewActivity, audioInfo);
    }

    @Override
    public final void call(Object obj) {
        // Argument order is activity, then the captured AudioInfo, then the emitted melribex.
        PreviewActivity.access$9400(this.arg$1, this.arg$2, (CreationMelribex) obj);
    }
}
