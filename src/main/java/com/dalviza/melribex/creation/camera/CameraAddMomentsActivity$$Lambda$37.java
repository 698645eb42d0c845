/*
 * Maps each GraphResponse to whatever CameraAddMomentsActivity.parseGraphResponse returns for it.
 */
package com.dalviza.melribex.creation.camera;

import com.facebook.GraphResponse;

import rx.functions.Func1;

final class CameraAddMomentsActivity$$Lambda$37 implements Func1 {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$37(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$37(activity);
    }

    @Override
    public final Object call(Object obj) {
        // An input that is not a GraphResponse throws ClassCastException. A null passes the cast
        // and reaches parseGraphResponse.
        return CameraAddMomentsActivity.parseGraphResponse((GraphResponse) obj);
    }
}
