/*
 * Func1 that casts each value to String and returns MessagesFragment.access$6900 for the captured
 * fragment and that string. Input that is not a String fails with ClassCastException, while null
 * passes the cast.
 */
package com.dalviza.melribex.home;


import rx.functions.Func1;

final class MessagesFragment$$Lambda$17 implements Func1 {
    private final MessagesFragment arg$1;

    private MessagesFragment$$Lambda$17(MessagesFragment messagesFragment) {
        this.arg$1 = messagesFragment;
    }

    public static Func1 lambdaFactory$(MessagesFragment messagesFragment) {
        return new MessagesFragment$$Lambda$17(messagesFragment);
    }

    @Override
    public Object call(Object obj) {
        return MessagesFragment.access$6900(this.arg$1, (String) obj);
    }
}
