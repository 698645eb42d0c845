/*
 * Dialog click listener bound to one PreviewActivity that passes the clicked dialog to
 * PreviewActivity.access$8500.
 */
package com.dalviza.melribex.creation;

import android.content.DialogInterface;


final /* synthetic */ class PreviewActivity$$Lambda$51 implements DialogInterface.OnClickListener {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$51(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$51(previewActivity);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is dropped, so whichever button was pressed, the resulting call is
        // the same.
        PreviewActivity.access$8500(this.arg$1, dialogInterface);
    }
}
