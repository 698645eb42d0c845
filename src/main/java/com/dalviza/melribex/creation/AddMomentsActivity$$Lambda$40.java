/*
 * Listener that receives the albums loaded by AlbumsLoader and passes that list to the static
 * access$7200, together with the activity captured at construction.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.loaders.AlbumsLoader;

import java.util.List;

final class AddMomentsActivity$$Lambda$40 implements AlbumsLoader.OnAlbumsLoadedListener {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$40(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static AlbumsLoader.OnAlbumsLoadedListener lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$40(addMomentsActivity);
    }

    @Override
    public void onAlbumsLoaded(List list) {
        // This wrapper passes the list on as given and does not check or copy it.
        AddMomentsActivity.access$7200(this.arg$1, list);
    }
}
