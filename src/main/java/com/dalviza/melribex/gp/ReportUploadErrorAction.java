/*
 * A shared, stateless RxJava action for error callbacks that logs the received throwable as an
 * auth-code upload failure; the argument must be a Throwable, or the cast throws.
 */
package com.dalviza.melribex.gp;

import com.dalviza.melribex.Log;

import rx.functions.Action1;

public final class ReportUploadErrorAction implements Action1 {
    private static final ReportUploadErrorAction instance = new ReportUploadErrorAction();

    private ReportUploadErrorAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public final void call(Object throwable) {
        Log.e("Fg/GP", "Error uploading auth code to server", (Throwable)throwable);
    }
}
