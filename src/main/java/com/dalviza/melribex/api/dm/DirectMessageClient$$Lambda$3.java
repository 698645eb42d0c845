/*
 * Singleton action given to doOnNext in DirectMessageClient$$Lambda$1. Its call does nothing with
 * the text, so each item passes on unchanged.
 */
package com.dalviza.melribex.api.dm;

import rx.functions.Action1;

final class DirectMessageClient$$Lambda$3 implements Action1 {
    private static final DirectMessageClient$$Lambda$3 instance = new DirectMessageClient$$Lambda$3();

    private DirectMessageClient$$Lambda$3() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object obj) {
    }
}
