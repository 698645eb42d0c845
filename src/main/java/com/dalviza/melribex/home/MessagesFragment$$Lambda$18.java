/*
 * Action1 that hands each emitted Page to saveNextPage on the DirectMessageApi captured by
 * lambdaFactory$. The cast rejects values that are not a Page with ClassCastException, and each
 * factory call yields a fresh instance bound to that API.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.dm.DirectMessageApi;


import rx.functions.Action1;

final class MessagesFragment$$Lambda$18 implements Action1 {
    private final DirectMessageApi arg$1;

    private MessagesFragment$$Lambda$18(DirectMessageApi directMessageApi) {
        this.arg$1 = directMessageApi;
    }

    public static Action1 lambdaFactory$(DirectMessageApi directMessageApi) {
        return new MessagesFragment$$Lambda$18(directMessageApi);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.saveNextPage((Page) obj);
    }
}
