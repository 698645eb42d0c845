/*
 * Stateless Rx Func2 that joins a list and a FacebookVideosRootAlbum into one Pair, with the list
 * first, so both travel downstream as a single value.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import com.dalviza.melribex.creation.model.album.FacebookVideosRootAlbum;

import java.util.List;

import rx.functions.Func2;

final class AddMomentsActivity$$Lambda$53 implements Func2 {
    private static final AddMomentsActivity$$Lambda$53 instance = new AddMomentsActivity$$Lambda$53();

    private AddMomentsActivity$$Lambda$53() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        // Argument order matters: the first must be a List and the second a
        // FacebookVideosRootAlbum, or a cast throws.
        return Pair.create((List) obj, (FacebookVideosRootAlbum) obj2);
    }
}
