package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;


final /* synthetic */ class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$16 implements com.annimon.stream.function.Function {
    /**
     * Captures nothing, so one instance is shared by all callers.
     */
    private static final MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$16 instance = new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$16();

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$16() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        // Extracts the MelribexCounts from a Melribex. Passing anything other than a Melribex
        // fails at the cast.
        return ((Melribex) obj).getCounts();
    }
}
