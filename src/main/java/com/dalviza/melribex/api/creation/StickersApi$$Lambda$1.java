package com.dalviza.melribex.api.creation;

import rx.Observable;
import rx.Subscriber;

/**
 * On each subscription, loads the face stickers of the captured API: the cached list first, then
 * the list fetched from the server.
 */
public final class StickersApi$$Lambda$1 implements Observable.OnSubscribe {
    private final StickersApi arg$1;

    private StickersApi$$Lambda$1(StickersApi stickersApi) {
        this.arg$1 = stickersApi;
    }

    public static Observable.OnSubscribe create(StickersApi stickersApi) {
        return new StickersApi$$Lambda$1(stickersApi);
    }

    @Override
    public final void call(Object subscriber) {
        this.arg$1.loadStickers((Subscriber) subscriber);
    }
}
