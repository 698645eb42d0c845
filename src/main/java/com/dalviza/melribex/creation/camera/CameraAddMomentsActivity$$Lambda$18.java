package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

final class CameraAddMomentsActivity$$Lambda$18
implements Consumer {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$18(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Consumer create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$18(cameraAddMomentsActivity);
    }

    @Override
    public final void accept(Object object) {
        // Uses the annimon stream Consumer rather than an Rx action; the value is cast to
        // CreationMelribex, so other types throw here.
        this.activity.onMelribexLoaded((CreationMelribex)object);
    }
}
