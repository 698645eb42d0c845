/*
 * Supplies one shared, stateless function that maps a Throwable to its message; the error callback
 * in this package passes it to Optional.map through get$Lambda.
 */
package com.dalviza.melribex.media.impl;

import com.annimon.stream.function.Function;

final class FacebookMediaProvider$$Lambda$4 implements Function {
    private static final FacebookMediaProvider$$Lambda$4 instance = new FacebookMediaProvider$$Lambda$4();

    private FacebookMediaProvider$$Lambda$4() {
    }

    public static Function get$Lambda() {
        return instance;
    }

    @Override
    public final Object apply(Object throwable) {
        return ((Throwable) throwable).getMessage();
    }
}
