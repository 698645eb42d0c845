/*
 * Click listener tied to one PreviewActivity. Each click calls access$9700 with that activity and
 * ignores which view was clicked.
 */
package com.dalviza.melribex.creation;

import android.view.View;


final /* synthetic */ class PreviewActivity$$Lambda$69 implements View.OnClickListener {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$69(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    /**
     * Each call builds a new listener, so two calls return distinct instances.
     */
    public static View.OnClickListener lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$69(previewActivity);
    }

    @Override
    public final void onClick(View view) {
        PreviewActivity.access$9700(this.arg$1);
    }
}
