/*
 * Adapts AlbumsAdapter.OnAlbumSelectedListener to the activity. Each album selection goes
 * unchanged to the captured activity's onAlbumSelected, so the adapter only sees the listener
 * interface.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.adapters.AlbumsAdapter;
import com.dalviza.melribex.creation.model.album.Album;


final class AddMomentsActivity$$Lambda$39 implements AlbumsAdapter.OnAlbumSelectedListener {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$39(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    /**
     * Builds a new listener on every call, each bound to the activity passed in.
     */
    public static AlbumsAdapter.OnAlbumSelectedListener lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$39(addMomentsActivity);
    }

    @Override
    public void onAlbumSelected(Album album) {
        this.arg$1.onAlbumSelected(album);
    }
}
