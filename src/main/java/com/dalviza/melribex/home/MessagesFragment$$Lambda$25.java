/*
 * Shared stateless Func1 that returns the chatRooms field of a ChatRoomAdapter. lambdaFactory$
 * always hands back the one static instance, and null input throws NullPointerException.
 */
package com.dalviza.melribex.home;


import rx.functions.Func1;

final class MessagesFragment$$Lambda$25 implements Func1 {
    private static final MessagesFragment$$Lambda$25 instance = new MessagesFragment$$Lambda$25();

    private MessagesFragment$$Lambda$25() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return ((MessagesFragment.ChatRoomAdapter) obj).chatRooms;
    }
}
