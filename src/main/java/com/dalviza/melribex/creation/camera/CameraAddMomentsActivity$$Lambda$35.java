package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.MediaItem;

/**
 * Consumer that keeps the activity and one MediaItem, then passes both, with each accepted
 * melribex, to addAlbumAssetToMelribex.
 */
final class CameraAddMomentsActivity$$Lambda$35 implements Consumer {
    private final CameraAddMomentsActivity activity;
    private final MediaItem item;

    private CameraAddMomentsActivity$$Lambda$35(CameraAddMomentsActivity activity, MediaItem item) {
        this.activity = activity;
        this.item = item;
    }

    public static Consumer create(CameraAddMomentsActivity activity, MediaItem item) {
        return new CameraAddMomentsActivity$$Lambda$35(activity, item);
    }

    @Override
    public final void accept(Object obj) {
        // A value that is not a CreationMelribex throws ClassCastException here. A null passes
        // the cast.
        CameraAddMomentsActivity.addAlbumAssetToMelribex(this.activity, this.item, (CreationMelribex) obj);
    }
}
