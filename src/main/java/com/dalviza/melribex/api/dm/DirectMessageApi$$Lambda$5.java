/*
 * Maps a set of ids to the server's createRoom call, passing the captured list as the second
 * argument, and subscribes that request on the io scheduler so it runs off the calling thread.
 */
package com.dalviza.melribex.api.dm;

import java.util.HashSet;
import java.util.List;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class DirectMessageApi$$Lambda$5 implements Func1 {
    private final DirectMessageApi arg$1;
    private final List arg$2;

    private DirectMessageApi$$Lambda$5(DirectMessageApi directMessageApi, List list) {
        this.arg$1 = directMessageApi;
        this.arg$2 = list;
    }

    public static Func1 lambdaFactory$(DirectMessageApi directMessageApi, List list) {
        return new DirectMessageApi$$Lambda$5(directMessageApi, list);
    }

    @Override
    public final Object call(Object ids) {
        return this.arg$1.service.createRoom((HashSet) ids, this.arg$2).subscribeOn(Schedulers.io());
    }
}
