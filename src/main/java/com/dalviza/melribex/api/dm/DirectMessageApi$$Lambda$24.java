/*
 * Func1 mapping each web socket TextMessageEvent to its text field; any other object fails the
 * cast with ClassCastException, so it must follow a type filter.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.websocket.TextMessageEvent;

import rx.functions.Func1;

final class DirectMessageApi$$Lambda$24 implements Func1 {
    private static final DirectMessageApi$$Lambda$24 instance = new DirectMessageApi$$Lambda$24();

    private DirectMessageApi$$Lambda$24() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object event) {
        return ((TextMessageEvent) event).text;
    }
}
