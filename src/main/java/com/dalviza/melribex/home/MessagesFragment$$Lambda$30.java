/*
 * Action1 that ignores the emitted value and calls MessagesFragment.access$7300 on the fragment
 * captured by lambdaFactory$. Every factory call creates a new instance holding that fragment.
 */
package com.dalviza.melribex.home;


import rx.functions.Action1;

final class MessagesFragment$$Lambda$30 implements Action1 {
    private final MessagesFragment arg$1;

    private MessagesFragment$$Lambda$30(MessagesFragment messagesFragment) {
        this.arg$1 = messagesFragment;
    }

    public static Action1 lambdaFactory$(MessagesFragment messagesFragment) {
        return new MessagesFragment$$Lambda$30(messagesFragment);
    }

    @Override
    public void call(Object obj) {
        MessagesFragment.access$7300(this.arg$1);
    }
}
