/*
 * Shared stateless com.annimon.stream Function that maps a Melribex to the result of
 * Flipagrams.isCreatedByCurrentUser.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;


final /* synthetic */ class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$14 implements com.annimon.stream.function.Function {
    /**
     * Created once when the class initialises, and lambdaFactory$ returns this same object on
     * every call, since the function holds no state.
     */
    private static final MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$14 instance = new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$14();

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$14() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        // Returns Flipagrams.isCreatedByCurrentUser for the given Melribex. Any other input type
        // fails at the cast.
        return Flipagrams.isCreatedByCurrentUser((Melribex) obj);
    }
}
