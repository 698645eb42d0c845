/*
 * A stateless Function that maps a User to its id, kept as one shared static instance;
 * lambdaFactory$ returns that same instance on every call.
 */
package com.dalviza.melribex.dm.create;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;

public final class ChatRoomHelper$$Lambda$15 implements Function
{
    private static final ChatRoomHelper$$Lambda$15 instance;
    
    static {
        instance = new ChatRoomHelper$$Lambda$15();
    }
    
    private ChatRoomHelper$$Lambda$15() {
    }
    
    public static Function lambdaFactory$() {
        return ChatRoomHelper$$Lambda$15.instance;
    }
    
    @Override
    public Object apply(final Object o) {
        return ((User)o).getId();
    }
}
