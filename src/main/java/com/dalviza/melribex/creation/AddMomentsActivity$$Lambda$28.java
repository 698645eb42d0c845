/*
 * Stateless Rx combiner that casts its first argument to FacebookAlbum and its second to
 * GraphResponse, returning access$6400 of the two; swapping the argument order fails the casts.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.FacebookAlbum;
import com.facebook.GraphResponse;


import rx.functions.Func2;

final /* synthetic */ class AddMomentsActivity$$Lambda$28 implements Func2 {
    private static final AddMomentsActivity$$Lambda$28 instance = new AddMomentsActivity$$Lambda$28();

    private AddMomentsActivity$$Lambda$28() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    /**
     * One shared instance serves every caller, since nothing is captured.
     */
    @Override
    public Object call(Object obj, Object obj2) {
        return AddMomentsActivity.access$6400((FacebookAlbum) obj, (GraphResponse) obj2);
    }
}
