package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Consumer that shares an AtomicBoolean with its creator. The same instance goes to
 * setFlagFromMelribex, so any change made there is visible to the creator.
 */
final class CameraAddMomentsActivity$$Lambda$36 implements Consumer {
    private final CameraAddMomentsActivity activity;
    private final AtomicBoolean flag;

    private CameraAddMomentsActivity$$Lambda$36(CameraAddMomentsActivity activity, AtomicBoolean atomicBoolean) {
        this.activity = activity;
        this.flag = atomicBoolean;
    }

    public static Consumer create(CameraAddMomentsActivity activity, AtomicBoolean atomicBoolean) {
        return new CameraAddMomentsActivity$$Lambda$36(activity, atomicBoolean);
    }

    @Override
    public final void accept(Object obj) {
        CameraAddMomentsActivity.setFlagFromMelribex(this.activity, this.flag, (CreationMelribex) obj);
    }
}
