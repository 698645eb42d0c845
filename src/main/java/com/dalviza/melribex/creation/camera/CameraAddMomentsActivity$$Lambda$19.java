package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

final class CameraAddMomentsActivity$$Lambda$19
implements Consumer {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$19(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static Consumer create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$19(cameraAddMomentsActivity);
    }

    @Override
    public final void accept(Object object) {
        // Same shape as the loaded callback but routes to onMelribexSaved; a
        // non-CreationMelribex value fails the cast before reaching the activity.
        this.activity.onMelribexSaved((CreationMelribex)object);
    }
}
