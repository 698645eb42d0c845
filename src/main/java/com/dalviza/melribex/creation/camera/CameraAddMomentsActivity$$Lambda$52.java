/*
 * Callable that defers prepareMediaItem for one MediaItem until call() runs. It holds the activity
 * and item fixed at creation.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.MediaItem;

import java.util.concurrent.Callable;

final class CameraAddMomentsActivity$$Lambda$52 implements Callable {
    private final CameraAddMomentsActivity activity;
    private final MediaItem item;

    private CameraAddMomentsActivity$$Lambda$52(CameraAddMomentsActivity activity, MediaItem item) {
        this.activity = activity;
        this.item = item;
    }

    public static Callable create(CameraAddMomentsActivity activity, MediaItem item) {
        return new CameraAddMomentsActivity$$Lambda$52(activity, item);
    }

    @Override
    public final Object call() {
        // The work runs on whichever thread invokes call(). Any exception from prepareMediaItem
        // propagates out of call(), and the result is returned as Object.
        return CameraAddMomentsActivity.prepareMediaItem(this.activity, this.item);
    }
}
