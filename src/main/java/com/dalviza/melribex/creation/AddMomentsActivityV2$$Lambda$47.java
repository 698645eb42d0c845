/*
 * Stateless Func2 with one shared instance that combines a List and a FacebookVideosRootAlbum into
 * one android.util.Pair.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import com.dalviza.melribex.creation.model.album.FacebookVideosRootAlbum;

import java.util.List;

import rx.functions.Func2;

final class AddMomentsActivityV2$$Lambda$47 implements Func2 {
    private static final AddMomentsActivityV2$$Lambda$47 instance = new AddMomentsActivityV2$$Lambda$47();

    private AddMomentsActivityV2$$Lambda$47() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        // Pair.create keeps the argument order, so first holds the list and second the root album.
        // Null arguments are stored as they are.
        return Pair.create((List) obj, (FacebookVideosRootAlbum) obj2);
    }
}
