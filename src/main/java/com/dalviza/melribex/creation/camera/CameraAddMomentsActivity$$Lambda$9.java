/*
 * Wraps a CameraAddMomentsActivity in an Action1 whose call ignores the emitted value and runs
 * CameraAddMomentsActivity.access$8200 on the stored activity.
 */
package com.dalviza.melribex.creation.camera;


import rx.functions.Action1;

final /* synthetic */ class CameraAddMomentsActivity$$Lambda$9 implements Action1 {
    private final CameraAddMomentsActivity arg$1;

    private CameraAddMomentsActivity$$Lambda$9(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.arg$1 = cameraAddMomentsActivity;
    }

    public static Action1 lambdaFactory$(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$9(cameraAddMomentsActivity);
    }

    @Override
    public final void call(Object obj) {
        // The emitted object is discarded; only the activity captured by lambdaFactory$ is passed
        // on.
        CameraAddMomentsActivity.access$8200(this.arg$1);
    }
}
