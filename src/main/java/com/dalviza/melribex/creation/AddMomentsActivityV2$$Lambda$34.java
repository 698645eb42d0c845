/*
 * Albums-loaded listener bound to one activity. Each list the loader reports is passed as it is,
 * with no check here, to access$6400 together with that activity.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.loaders.AlbumsLoader;

import java.util.List;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$34 implements AlbumsLoader.OnAlbumsLoadedListener {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$34(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static AlbumsLoader.OnAlbumsLoadedListener lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$34(addMomentsActivityV2);
    }

    @Override
    public void onAlbumsLoaded(List list) {
        AddMomentsActivityV2.access$6400(this.arg$1, list);
    }
}
