/*
 * Album-selection listener bound to one activity. Each onAlbumSelected call is forwarded
 * unchanged, including a null album, to the activity's own onAlbumSelected, so that method decides
 * what a selection does.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.adapters.AlbumsAdapter;
import com.dalviza.melribex.creation.model.album.Album;


final /* synthetic */ class AddMomentsActivityV2$$Lambda$33 implements AlbumsAdapter.OnAlbumSelectedListener {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$33(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static AlbumsAdapter.OnAlbumSelectedListener lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$33(addMomentsActivityV2);
    }

    @Override
    public void onAlbumSelected(Album album) {
        this.arg$1.onAlbumSelected(album);
    }
}
