/*
 * Action1 that passes each emitted Page to saveUpdatedPage on the DirectMessageApi captured by
 * lambdaFactory$. A value that is not a Page fails the cast with ClassCastException, and each
 * factory call creates a new instance.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.dm.DirectMessageApi;


import rx.functions.Action1;

final class MessagesFragment$$Lambda$11 implements Action1 {
    private final DirectMessageApi arg$1;

    private MessagesFragment$$Lambda$11(DirectMessageApi directMessageApi) {
        this.arg$1 = directMessageApi;
    }

    public static Action1 lambdaFactory$(DirectMessageApi directMessageApi) {
        return new MessagesFragment$$Lambda$11(directMessageApi);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.saveUpdatedPage((Page) obj);
    }
}
