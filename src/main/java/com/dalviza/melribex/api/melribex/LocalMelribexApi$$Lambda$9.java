/*
 * Fetches a melribex from the cloud service by the cloud id of the incoming model melribex, then
 * passes the response through a transformer built from the MelribexApi and a map built from this
 * package's Melribex class.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.AbstractApi$$Lambda$1;
import com.dalviza.melribex.api.AbstractApi$$Lambda$4;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

final class LocalMelribexApi$$Lambda$9 implements Func1 {
    private final LocalMelribexApi api;

    private LocalMelribexApi$$Lambda$9(LocalMelribexApi localMelribexApi) {
        this.api = localMelribexApi;
    }

    public static Func1 create(LocalMelribexApi localMelribexApi) {
        return new LocalMelribexApi$$Lambda$9(localMelribexApi);
    }

    @Override
    public Object call(Object obj) {
        MelribexApi melribexApi = this.api.melribexApi;
        // The request runs on io, and observeOn keeps the downstream steps on io too.
        return melribexApi.service.getMelribexById(((com.dalviza.melribex.model.Melribex) obj).getCloudId()).subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$4.create(melribexApi)).map(AbstractApi$$Lambda$1.create(Melribex.class, "melribex")).observeOn(Schedulers.io());
    }
}
