/*
 * A click listener that holds a bottom sheet, a callback and a seconds value. On click it passes
 * them to CameraTimerSelectionDialog.onTimerSelected, which calls the callback with the seconds
 * and cancels the sheet.
 */
package com.dalviza.melribex.creation.camera;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import rx.functions.Action1;

final class CameraTimerSelectionDialog$$Lambda$1 implements View.OnClickListener {
    private final BottomSheetDialog arg$1;
    private final Action1 arg$2;
    private final int arg$3;
    
    private CameraTimerSelectionDialog$$Lambda$1(final BottomSheetDialog arg$1, final Action1 arg$2, final int arg$3) {
        this.arg$1 = arg$1;
        this.arg$2 = arg$2;
        this.arg$3 = arg$3;
    }
    
    /**
     * The only way to create one, since the constructor is private.
     */
    public static View.OnClickListener lambdaFactory$(final BottomSheetDialog bottomSheetDialog, final Action1 action1, final int seconds) {
        return new CameraTimerSelectionDialog$$Lambda$1(bottomSheetDialog, action1, seconds);
    }
    
    @Override
    public void onClick(final View view) {
        CameraTimerSelectionDialog.onTimerSelected(this.arg$2, this.arg$3, this.arg$1);
    }
}
