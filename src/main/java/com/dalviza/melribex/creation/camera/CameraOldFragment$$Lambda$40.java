/*
 * Consumer that casts each argument to AlertDialog and passes it to
 * lambda$performAddMediaWithTrimming$113; it captures nothing, so one shared instance serves every
 * caller.
 */
package com.dalviza.melribex.creation.camera;

import android.support.v7.app.AlertDialog;

import com.annimon.stream.function.Consumer;


final /* synthetic */ class CameraOldFragment$$Lambda$40 implements Consumer {
    private static final CameraOldFragment$$Lambda$40 instance = new CameraOldFragment$$Lambda$40();

    private CameraOldFragment$$Lambda$40() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    /**
     * An argument that is not an AlertDialog throws ClassCastException at the cast.
     */
    @Override
    public void accept(Object obj) {
        CameraOldFragment.lambda$performAddMediaWithTrimming$113((AlertDialog) obj);
    }
}
