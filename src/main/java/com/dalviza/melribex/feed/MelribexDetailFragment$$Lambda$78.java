package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;


/**
 * Maps a Melribex to getId(). It is a separate class from Lambda$67, so editing one leaves the
 * other unchanged.
 */
final /* synthetic */ class MelribexDetailFragment$$Lambda$78 implements Function {
    private static final MelribexDetailFragment$$Lambda$78 instance = new MelribexDetailFragment$$Lambda$78();

    private MelribexDetailFragment$$Lambda$78() {
    }

    @Override
    public Object apply(Object obj) {
        return ((Melribex) obj).getId();
    }

    public static Function lambdaFactory$() {
        return instance;
    }
}
