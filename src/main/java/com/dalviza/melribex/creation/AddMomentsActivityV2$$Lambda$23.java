/*
 * Func2 with no captured state, so lambdaFactory$ always returns the same shared instance. call
 * casts its arguments to FacebookAlbum and then GraphResponse, in that order, and returns whatever
 * access$5700 produces from them.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.FacebookAlbum;
import com.facebook.GraphResponse;


import rx.functions.Func2;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$23 implements Func2 {
    private static final AddMomentsActivityV2$$Lambda$23 instance = new AddMomentsActivityV2$$Lambda$23();

    private AddMomentsActivityV2$$Lambda$23() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return AddMomentsActivityV2.access$5700((FacebookAlbum) obj, (GraphResponse) obj2);
    }
}
