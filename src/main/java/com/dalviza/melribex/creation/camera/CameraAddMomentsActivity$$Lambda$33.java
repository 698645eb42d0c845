/*
 * Implements the preview dialog's delete listener for one MediaItem fixed at creation, so a click
 * deletes that item through the activity's deleteMoment.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.MediaItem;

final class CameraAddMomentsActivity$$Lambda$33
implements CameraCapturePreviewDialogFragment.OnDeleteClickedListener {
    private final CameraAddMomentsActivity activity;
    /**
     * Captured when create runs and never reassigned, so each listener instance is tied to exactly
     * one item.
     */
    private final MediaItem item;

    private CameraAddMomentsActivity$$Lambda$33(CameraAddMomentsActivity cameraAddMomentsActivity, MediaItem mediaItem) {
        this.activity = cameraAddMomentsActivity;
        this.item = mediaItem;
    }

    public static CameraCapturePreviewDialogFragment.OnDeleteClickedListener create(CameraAddMomentsActivity cameraAddMomentsActivity, MediaItem mediaItem) {
        return new CameraAddMomentsActivity$$Lambda$33(cameraAddMomentsActivity, mediaItem);
    }

    @Override
    public final void onDeleteClicked() {
        // The click carries no data; the item comes only from the captured field.
        this.activity.deleteMoment(this.item);
    }
}
