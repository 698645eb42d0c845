/*
 * Implements AlbumsLoader.OnAlbumsLoadedListener by forwarding each loaded album list to
 * onAlbumsLoaded on the activity bound at creation.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.creation.loaders.AlbumsLoader;

import java.util.List;

final class CameraAddMomentsActivity$$Lambda$17
implements AlbumsLoader.OnAlbumsLoadedListener {
    /**
     * Held for the listener's whole life, so the activity stays reachable while the loader keeps
     * this listener.
     */
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$17(CameraAddMomentsActivity cameraAddMomentsActivity) {
        this.activity = cameraAddMomentsActivity;
    }

    public static AlbumsLoader.OnAlbumsLoadedListener create(CameraAddMomentsActivity cameraAddMomentsActivity) {
        return new CameraAddMomentsActivity$$Lambda$17(cameraAddMomentsActivity);
    }

    @Override
    public final void onAlbumsLoaded(List list) {
        // The raw List is passed on as received, with no copy or filtering here.
        this.activity.onAlbumsLoaded(list);
    }
}
