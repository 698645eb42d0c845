/*
 * Implements the preview dialog's download listener, binding one MediaItem and the dialog fragment
 * that shows it, so a download click calls downloadMoment with both.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.MediaItem;

final class CameraAddMomentsActivity$$Lambda$34
implements CameraCapturePreviewDialogFragment.OnDownloadClickedListener {
    private final CameraAddMomentsActivity activity;
    /**
     * Fixed at create; each click downloads this same item.
     */
    private final MediaItem item;
    /**
     * Passed through so downloadMoment receives the dialog that raised the click.
     */
    private final CameraCapturePreviewDialogFragment fragment;

    private CameraAddMomentsActivity$$Lambda$34(CameraAddMomentsActivity cameraAddMomentsActivity, MediaItem mediaItem, CameraCapturePreviewDialogFragment cameraCapturePreviewDialogFragment) {
        this.activity = cameraAddMomentsActivity;
        this.item = mediaItem;
        this.fragment = cameraCapturePreviewDialogFragment;
    }

    public static CameraCapturePreviewDialogFragment.OnDownloadClickedListener create(CameraAddMomentsActivity cameraAddMomentsActivity, MediaItem mediaItem, CameraCapturePreviewDialogFragment cameraCapturePreviewDialogFragment) {
        return new CameraAddMomentsActivity$$Lambda$34(cameraAddMomentsActivity, mediaItem, cameraCapturePreviewDialogFragment);
    }

    @Override
    public final void onDownloadClicked() {
        // No arguments come with the click; both values come from the captured fields, and the
        // fragment reference keeps that dialog reachable while the listener lives.
        this.activity.downloadMoment(this.item, this.fragment);
    }
}
