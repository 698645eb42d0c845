/*
 * Builds, for one local melribex, the pipeline that encodes it and then finishes each file the
 * encoder reports. The same melribex is captured again for the finish step, and the api supplies
 * the working-melribex manager.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.model.LocalMelribex;

import rx.Observable;
import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$7 implements Func1 {
    private final LocalMelribexApi api;

    private LocalMelribexApi$$Lambda$7(LocalMelribexApi localMelribexApi) {
        this.api = localMelribexApi;
    }

    public static Func1 create(LocalMelribexApi localMelribexApi) {
        return new LocalMelribexApi$$Lambda$7(localMelribexApi);
    }

    @Override
    public Object call(Object obj) {
        LocalMelribex localMelribex = (LocalMelribex) obj;
        // Nothing is encoded until the returned Observable is subscribed, and encoder events of
        // other types never reach the finish step.
        return Observable.just(localMelribex).map(LocalMelribexApi$$Lambda$1.getInstance()).flatMap(LocalMelribexApi$$Lambda$2.getInstance()).filter(LocalMelribexApi$$Lambda$14.getInstance()).map(LocalMelribexApi$$Lambda$15.getInstance()).flatMap(LocalMelribexApi$$Lambda$16.create(this.api, localMelribex));
    }
}
