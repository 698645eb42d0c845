package com.dalviza.melribex.creation.camera;

import android.support.design.widget.BottomSheetDialog;

import rx.functions.Action1;

public class CameraTimerSelectionDialog
{
    /**
     * Timer choices in seconds; 0 means no delay.
     */
    private static int[] timerOptions = {0, 2, 5, 10, 20};
    
    /**
     * Reports the choice before closing the dialog.
     */
    static void onTimerSelected(final Action1 action, final int seconds, final BottomSheetDialog dialog) {
        action.call(seconds);
        dialog.cancel();
    }
}
