/*
 * Stateless Rx Action2 that casts its first argument to ArrayList and its second to
 * CreationMoment, then appends the moment to that list in place.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;

import java.util.ArrayList;

import rx.functions.Action2;

final /* synthetic */ class CameraOldFragment$$Lambda$48 implements Action2 {
    private static final CameraOldFragment$$Lambda$48 instance = new CameraOldFragment$$Lambda$48();

    private CameraOldFragment$$Lambda$48() {
    }

    public static Action2 lambdaFactory$() {
        return instance;
    }

    /**
     * Because ArrayList keeps every element, a moment that is passed twice is stored twice.
     */
    @Override
    public void call(Object obj, Object obj2) {
        ((ArrayList) obj).add((CreationMoment) obj2);
    }
}
