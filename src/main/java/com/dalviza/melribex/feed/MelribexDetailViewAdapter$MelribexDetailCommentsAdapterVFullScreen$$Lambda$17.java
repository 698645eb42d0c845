package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.MelribexCounts;


final /* synthetic */ class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$17 implements com.annimon.stream.function.Function {
    /**
     * Nothing is captured, so every factory call returns this same instance.
     */
    private static final MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$17 instance = new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$17();

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$17() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        // Reads the comment count from a MelribexCounts. Input of any other type throws
        // ClassCastException at the cast.
        return ((MelribexCounts) obj).getComments();
    }
}
