package com.dalviza.melribex.creation;

import android.view.View;

import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Captures the activity and the melribex reference passed to lambdaFactory$; every click hands
 * that same reference to access$9800, even if the activity has since moved to another melribex.
 */
final /* synthetic */ class PreviewActivity$$Lambda$70 implements View.OnClickListener {
    private final PreviewActivity arg$1;
    private final CreationMelribex arg$2;

    private PreviewActivity$$Lambda$70(PreviewActivity previewActivity, CreationMelribex creationMelribex) {
        this.arg$1 = previewActivity;
        this.arg$2 = creationMelribex;
    }

    public static View.OnClickListener lambdaFactory$(PreviewActivity previewActivity, CreationMelribex creationMelribex) {
        return new PreviewActivity$$Lambda$70(previewActivity, creationMelribex);
    }

    @Override
    public final void onClick(View view) {
        PreviewActivity.access$9800(this.arg$1, this.arg$2);
    }
}
