/*
 * Func1 that ignores its argument and returns whatever MessagesFragment.access$6800 yields for the
 * captured fragment. Each lambdaFactory$ call makes a new instance holding that fragment.
 */
package com.dalviza.melribex.home;


import rx.functions.Func1;

final class MessagesFragment$$Lambda$10 implements Func1 {
    private final MessagesFragment arg$1;

    private MessagesFragment$$Lambda$10(MessagesFragment messagesFragment) {
        this.arg$1 = messagesFragment;
    }

    public static Func1 lambdaFactory$(MessagesFragment messagesFragment) {
        return new MessagesFragment$$Lambda$10(messagesFragment);
    }

    @Override
    public Object call(Object obj) {
        return MessagesFragment.access$6800(this.arg$1);
    }
}
