/*
 * Stateless Func1 with one shared instance that turns a GraphResponse into whatever
 * FacebookAlbumTranslator.parseVideosRoot builds from it.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.loaders.FacebookAlbumTranslator;
import com.facebook.GraphResponse;


import rx.functions.Func1;

final class AddMomentsActivityV2$$Lambda$46 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$46 instance = new AddMomentsActivityV2$$Lambda$46();

    private AddMomentsActivityV2$$Lambda$46() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // An input of any other type fails the cast with ClassCastException before parsing starts.
        return FacebookAlbumTranslator.parseVideosRoot((GraphResponse) obj);
    }
}
