/*
 * Listener for album selection in AlbumsAdapter. It forwards each chosen Album to the captured
 * activity.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.creation.adapters.AlbumsAdapter;
import com.dalviza.melribex.creation.model.album.Album;

final class CameraAddMomentsActivity$$Lambda$5 implements AlbumsAdapter.OnAlbumSelectedListener {
    private final CameraAddMomentsActivity activity;

    private CameraAddMomentsActivity$$Lambda$5(CameraAddMomentsActivity activity) {
        this.activity = activity;
    }

    public static AlbumsAdapter.OnAlbumSelectedListener create(CameraAddMomentsActivity activity) {
        return new CameraAddMomentsActivity$$Lambda$5(activity);
    }

    @Override
    public final void onAlbumSelected(Album album) {
        // Calls the activity's instance method onAlbumSelected directly. Classes such as Lambda$39
        // instead go through a static helper that takes the activity as an argument.
        this.activity.onAlbumSelected(album);
    }
}
