/*
 * Click handler that dismisses its bottom sheet dialog, whichever view was clicked.
 */
package com.dalviza.melribex.profile;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;

final class MusicDetailDialog$$Lambda$2 implements View.OnClickListener {
    private BottomSheetDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
