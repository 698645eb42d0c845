/*
 * Action1 that casts each emitted value to a raw List and passes it, with the captured fragment,
 * to MessagesFragment.access$6700. A value that is not a List fails with ClassCastException.
 */
package com.dalviza.melribex.home;

import java.util.List;

import rx.functions.Action1;

final class MessagesFragment$$Lambda$9 implements Action1 {
    private final MessagesFragment arg$1;

    private MessagesFragment$$Lambda$9(MessagesFragment messagesFragment) {
        this.arg$1 = messagesFragment;
    }

    public static Action1 lambdaFactory$(MessagesFragment messagesFragment) {
        return new MessagesFragment$$Lambda$9(messagesFragment);
    }

    @Override
    public void call(Object obj) {
        MessagesFragment.access$6700(this.arg$1, (List) obj);
    }
}
