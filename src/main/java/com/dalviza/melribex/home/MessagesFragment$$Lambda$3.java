package com.dalviza.melribex.home;

import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.dm.DirectMessageApi;


import rx.functions.Action1;

/**
 * Hands each emitted page of invites to saveInvites on the captured DirectMessageApi. The API is captured, so
 * every factory call creates a new instance.
 */
final class MessagesFragment$$Lambda$3 implements Action1 {
    private final DirectMessageApi arg$1;

    private MessagesFragment$$Lambda$3(DirectMessageApi directMessageApi) {
        this.arg$1 = directMessageApi;
    }

    public static Action1 lambdaFactory$(DirectMessageApi directMessageApi) {
        return new MessagesFragment$$Lambda$3(directMessageApi);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.saveInvites((Page) obj);
    }
}
