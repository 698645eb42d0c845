/*
 * Runnable for a canceled transfer: it dismisses the captured progress dialog, shows the canceled
 * toast and then runs the follow-up action.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Toasts;


import rx.functions.Action0;

final class MelribexShareHelper$1$$Lambda$3 implements Runnable {
    private final ProgressDialog arg$1;
    private final Action0 arg$2;

    private MelribexShareHelper$1$$Lambda$3(ProgressDialog progressDialog, Action0 action0) {
        this.arg$1 = progressDialog;
        this.arg$2 = action0;
    }

    public static Runnable $default$lambdaFactory$(ProgressDialog progressDialog, Action0 action0) {
        return new MelribexShareHelper$1$$Lambda$3(progressDialog, action0);
    }

    @Override
    public final void run() {
        // This keeps the same order as the saved case (dismiss, toast, then action) so the action
        // sees the dialog gone.
        this.arg$1.dismiss();
        Toasts.forResource(R.string.fg_string_download_canceled).show();
        this.arg$2.call();
    }
}
