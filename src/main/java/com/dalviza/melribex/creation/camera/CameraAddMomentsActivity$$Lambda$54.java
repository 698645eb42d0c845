package com.dalviza.melribex.creation.camera;

import java.util.concurrent.Callable;

/**
 * Defers saveJpeg for the captured image bytes until call() runs. The array is held by
 * reference, not copied.
 */
final class CameraAddMomentsActivity$$Lambda$54 implements Callable {
    private final CameraAddMomentsActivity activity;
    private final byte[] data;

    private CameraAddMomentsActivity$$Lambda$54(CameraAddMomentsActivity activity, byte[] data) {
        this.activity = activity;
        this.data = data;
    }

    public static Callable create(CameraAddMomentsActivity activity, byte[] data) {
        return new CameraAddMomentsActivity$$Lambda$54(activity, data);
    }

    @Override
    public final Object call() {
        return this.activity.saveJpeg(this.data);
    }
}
