package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.MediaItem;

final class CameraAddMomentsActivity$$Lambda$32
implements Consumer {
    private final CameraAddMomentsActivity activity;
    private final MediaItem item;

    private CameraAddMomentsActivity$$Lambda$32(CameraAddMomentsActivity cameraAddMomentsActivity, MediaItem mediaItem) {
        this.activity = cameraAddMomentsActivity;
        this.item = mediaItem;
    }

    public static Consumer create(CameraAddMomentsActivity cameraAddMomentsActivity, MediaItem mediaItem) {
        return new CameraAddMomentsActivity$$Lambda$32(cameraAddMomentsActivity, mediaItem);
    }

    @Override
    public final void accept(Object object) {
        // The MediaItem is bound at create time and paired with the CreationMelribex received
        // later; any value that is not a CreationMelribex fails the cast.
        this.activity.onMomentAdded(this.item, (CreationMelribex)object);
    }
}
