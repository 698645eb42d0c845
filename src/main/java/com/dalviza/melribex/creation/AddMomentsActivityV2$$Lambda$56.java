/*
 * Stateless Func1 with one shared instance that returns whatever Lambdas.isNotNull gives for an
 * Album.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class AddMomentsActivityV2$$Lambda$56 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$56 instance = new AddMomentsActivityV2$$Lambda$56();

    private AddMomentsActivityV2$$Lambda$56() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A value that is not an Album throws ClassCastException at the cast. Null passes the cast
        // and reaches isNotNull.
        return Lambdas.isNotNull((Album) obj);
    }
}
