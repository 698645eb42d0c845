package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.MediaItem;

/**
 * Listener for item clicks in CameraCapturesAdapter. It passes the clicked MediaItem to the
 * activity's showCapturePreview.
 */
final class CameraAddMomentsActivity$$Lambda$6 implements CameraCapturesAdapter.OnItemClickedListener {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$6(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static CameraCapturesAdapter.OnItemClickedListener create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$6(activity);
    }

    @Override
    public final void onItemClicked(MediaItem mediaItem) {
        this.activity.showCapturePreview(mediaItem);
    }
}
