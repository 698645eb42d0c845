package com.dalviza.melribex.api.creation;

import rx.Observable;
import rx.Subscriber;

/**
 * On each subscription, downloads the effects SDK licence through the captured API and saves it
 * (LicenseDownloadOnSubscribe): a single null on success, onError otherwise.
 */
public final class CreationEffectsApi$$Lambda$1 implements Observable.OnSubscribe {
    private final CreationEffectsApi arg$1;

    private CreationEffectsApi$$Lambda$1(CreationEffectsApi creationEffectsApi) {
        this.arg$1 = creationEffectsApi;
    }

    public static Observable.OnSubscribe create(CreationEffectsApi creationEffectsApi) {
        return new CreationEffectsApi$$Lambda$1(creationEffectsApi);
    }

    @Override
    public final void call(Object subscriber) {
        LicenseDownloadOnSubscribe.of(this.arg$1).call((Subscriber) subscriber);
    }
}
