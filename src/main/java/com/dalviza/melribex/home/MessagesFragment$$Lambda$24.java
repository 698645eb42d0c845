/*
 * Action1 that passes each emitted List to setChatRooms on the MessagesFragment.ChatRoomAdapter
 * captured by lambdaFactory$. The cast is to a raw List, so the element types are not checked
 * here.
 */
package com.dalviza.melribex.home;

import java.util.List;

import rx.functions.Action1;

final class MessagesFragment$$Lambda$24 implements Action1 {
    private final MessagesFragment.ChatRoomAdapter arg$1;

    private MessagesFragment$$Lambda$24(MessagesFragment.ChatRoomAdapter chatRoomAdapter) {
        this.arg$1 = chatRoomAdapter;
    }

    public static Action1 lambdaFactory$(MessagesFragment.ChatRoomAdapter chatRoomAdapter) {
        return new MessagesFragment$$Lambda$24(chatRoomAdapter);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.setChatRooms((List) obj);
    }
}
