/*
 * Stateless Rx mapping that casts each value to FacebookAlbum and returns access$6500 of it; the
 * factory hands out one shared instance.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.FacebookAlbum;


import rx.functions.Func1;

final /* synthetic */ class AddMomentsActivity$$Lambda$29 implements Func1 {
    private static final AddMomentsActivity$$Lambda$29 instance = new AddMomentsActivity$$Lambda$29();

    private AddMomentsActivity$$Lambda$29() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return AddMomentsActivity.access$6500((FacebookAlbum) obj);
    }
}
