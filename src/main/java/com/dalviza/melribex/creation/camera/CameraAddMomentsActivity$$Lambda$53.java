/*
 * Action bound to a CameraCapturePreviewDialogFragment rather than to the activity. It passes that
 * fragment and each emitted Boolean to the static onPhotoPreviewResult.
 */
package com.dalviza.melribex.creation.camera;

import rx.functions.Action1;

final class CameraAddMomentsActivity$$Lambda$53 implements Action1 {
    private final CameraCapturePreviewDialogFragment fragment;

    private CameraAddMomentsActivity$$Lambda$53(CameraCapturePreviewDialogFragment cameraCapturePreviewDialogFragment) {
        this.fragment = cameraCapturePreviewDialogFragment;
    }

    public static Action1 create(CameraCapturePreviewDialogFragment cameraCapturePreviewDialogFragment) {
        return new CameraAddMomentsActivity$$Lambda$53(cameraCapturePreviewDialogFragment);
    }

    @Override
    public final void call(Object obj) {
        // A null Boolean passes the cast unchanged. A value that is not a Boolean throws
        // ClassCastException.
        CameraAddMomentsActivity.onPhotoPreviewResult(this.fragment, (Boolean) obj);
    }
}
