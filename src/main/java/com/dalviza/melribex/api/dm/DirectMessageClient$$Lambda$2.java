/*
 * Singleton function that returns the text field of a TextMessageEvent. It depends on the ofType
 * filter ahead of it in DirectMessageClient$$Lambda$1, because any other event type would fail the
 * cast.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.websocket.TextMessageEvent;

import rx.functions.Func1;

final class DirectMessageClient$$Lambda$2 implements Func1 {
    private static final DirectMessageClient$$Lambda$2 instance = new DirectMessageClient$$Lambda$2();

    private DirectMessageClient$$Lambda$2() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object event) {
        return ((TextMessageEvent) event).text;
    }
}
