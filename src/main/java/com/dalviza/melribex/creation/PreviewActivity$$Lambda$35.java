/*
 * Provides a shared RxJava Func1 that maps each CreationMelribex to a Boolean saying whether
 * hasAudio is true, so it can serve as a filter predicate.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

final class PreviewActivity$$Lambda$35 implements Func1 {

    private static final PreviewActivity$$Lambda$35 instance = new PreviewActivity$$Lambda$35();

    private PreviewActivity$$Lambda$35() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A null input throws NullPointerException, and other types throw ClassCastException.
        return Boolean.valueOf(((CreationMelribex) obj).hasAudio());
    }

}
