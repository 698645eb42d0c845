/*
 * Maps each emitted name to a setRoomName request for the captured room UUID, subscribed on the io
 * scheduler. It returns the request Observable itself, so the result arrives only once a
 * flattening step subscribes to it.
 */
package com.dalviza.melribex.api.dm;

import java.util.UUID;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class DirectMessageApi$$Lambda$8 implements Func1 {
    private final DirectMessageApi arg$1;
    private final UUID arg$2;

    private DirectMessageApi$$Lambda$8(DirectMessageApi directMessageApi, UUID uuid) {
        this.arg$1 = directMessageApi;
        this.arg$2 = uuid;
    }

    public static Func1 lambdaFactory$(DirectMessageApi directMessageApi, UUID uuid) {
        return new DirectMessageApi$$Lambda$8(directMessageApi, uuid);
    }

    @Override
    public final Object call(Object name) {
        return this.arg$1.service.setRoomName(this.arg$2, (String) name).subscribeOn(Schedulers.io());
    }
}
