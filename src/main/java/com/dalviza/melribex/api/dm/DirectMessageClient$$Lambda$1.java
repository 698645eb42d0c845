/*
 * Shared singleton transformer. It keeps only TextMessageEvent items, takes their text through
 * DirectMessageClient$$Lambda$2, passes each string to DirectMessageClient$$Lambda$3, and then
 * maps it through Json.parseFunc for DirectMessage. Filtering comes first, so the text step only
 * ever sees text events.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.websocket.TextMessageEvent;

import rx.Observable;

/**
 * Turns a stream of socket events into parsed direct messages.
 */
public final class DirectMessageClient$$Lambda$1 implements Observable.Transformer {
    private static final DirectMessageClient$$Lambda$1 instance = new DirectMessageClient$$Lambda$1();

    private DirectMessageClient$$Lambda$1() {
    }

    public static Observable.Transformer lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object events) {
        return ((Observable) events).ofType(TextMessageEvent.class).map(DirectMessageClient$$Lambda$2.lambdaFactory$()).doOnNext(DirectMessageClient$$Lambda$3.lambdaFactory$()).map(Json.parseFunc(DirectMessage.class));
    }
}
