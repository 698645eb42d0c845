package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

/**
 * Action1 version of the melribex forwarders. Each emitted CreationMelribex goes to
 * PreviewActivity.access$9500 with the captured activity.
 */
final /* synthetic */ class PreviewActivity$$Lambda$66 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$66(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$66(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        PreviewActivity.access$9500(this.arg$1, (CreationMelribex) obj);
    }
}
