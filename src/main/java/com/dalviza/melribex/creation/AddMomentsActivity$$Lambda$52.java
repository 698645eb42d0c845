/*
 * Stateless Rx Func1, with one shared instance, that maps each GraphResponse to the result of
 * FacebookAlbumTranslator.parseVideosRoot.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.loaders.FacebookAlbumTranslator;
import com.facebook.GraphResponse;


import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$52 implements Func1 {
    private static final AddMomentsActivity$$Lambda$52 instance = new AddMomentsActivity$$Lambda$52();

    private AddMomentsActivity$$Lambda$52() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // Nothing is caught here, so any exception from parseVideosRoot or from the cast leaves
        // through call.
        return FacebookAlbumTranslator.parseVideosRoot((GraphResponse) obj);
    }
}
