package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.service.MelribexUploadService;

import rx.Observable;
import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$8 implements Func1 {
    private final LocalMelribexApi api;
    private final boolean forceUpload;
    private final LocalMelribex localMelribex;

    private LocalMelribexApi$$Lambda$8(LocalMelribexApi localMelribexApi, boolean z, LocalMelribex localMelribex) {
        this.api = localMelribexApi;
        this.forceUpload = z;
        this.localMelribex = localMelribex;
    }

    public static Func1 create(LocalMelribexApi localMelribexApi, boolean z, LocalMelribex localMelribex) {
        return new LocalMelribexApi$$Lambda$8(localMelribexApi, z, localMelribex);
    }

    @Override
    public Object call(Object obj) {
        boolean z;
        LocalMelribex localMelribex = (LocalMelribex) obj;
        // Upload when forced or when the melribex is not in the cloud yet
        if (this.forceUpload || !localMelribex.isInCloud()) {
            z = true;
        } else {
            z = false;
        }
        // The upload starts eagerly, right when this function runs, before anything subscribes to
        // the event stream built below.
        if (z) {
            MelribexUploadService.upload(this.localMelribex.getDataUri());
        }
        // Only UploadSucceededEvent passes, and every other upload event is dropped. Each success
        // yields the melribex carried by that event.
        if (z) {
            Observable just = Observable.just(localMelribex);
            return just.map(LocalMelribexApi$$Lambda$3.getInstance()).flatMap(LocalMelribexApi$$Lambda$4.getInstance()).filter(LocalMelribexApi$$Lambda$11.create(MelribexUploadService.UploadSucceededEvent.class)).map(LocalMelribexApi$$Lambda$12.create(MelribexUploadService.UploadSucceededEvent.class)).map(LocalMelribexApi$$Lambda$13.getInstance());
        } else {
            // When the melribex is already in the cloud and the upload is not forced, nothing is
            // uploaded and the same melribex is emitted unchanged.
            return Observable.just(localMelribex);
        }
    }
}
