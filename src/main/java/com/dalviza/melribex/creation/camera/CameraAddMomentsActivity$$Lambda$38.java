/*
 * Returns Lambdas.isNotNull for each emitted List. create() hands out one shared instance, which
 * holds no fields.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.rx.Lambdas;

import java.util.List;

import rx.functions.Func1;

final class CameraAddMomentsActivity$$Lambda$38 implements Func1 {
    private static final CameraAddMomentsActivity$$Lambda$38 instance = new CameraAddMomentsActivity$$Lambda$38();

    private CameraAddMomentsActivity$$Lambda$38() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // The List cast rejects any other type with ClassCastException before the check runs.
        return Lambdas.isNotNull((Object) (List) obj);
    }
}
