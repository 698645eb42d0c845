/*
 * Runnable that sets the progress dialog from bytes read over bytes total, scaled so that progress
 * starts at 33 and the transfer fills the rest of the bar.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;


final class MelribexShareHelper$1$$Lambda$2 implements Runnable {
    private final long arg$1;
    private final long arg$2;
    private final ProgressDialog arg$3;

    private MelribexShareHelper$1$$Lambda$2(long bytesRead, long bytesTotal, ProgressDialog progressDialog) {
        this.arg$1 = bytesRead;
        this.arg$2 = bytesTotal;
        this.arg$3 = progressDialog;
    }

    public static Runnable $default$lambdaFactory$(long bytesRead, long bytesTotal, ProgressDialog progressDialog) {
        return new MelribexShareHelper$1$$Lambda$2(bytesRead, bytesTotal, progressDialog);
    }

    @Override
    public final void run() {
        // For example, 50 of 100 bytes gives 0.5 × 0.67 × 100 = 33.5, which truncates to 33, plus
        // 33 makes 66. With 0 of 0 the ratio is NaN, which casts to 0, giving 33.
        this.arg$3.setProgress(((int) ((((double) this.arg$1) / ((double) this.arg$2)) * 0.67d * 100.0d)) + 33);
    }
}
