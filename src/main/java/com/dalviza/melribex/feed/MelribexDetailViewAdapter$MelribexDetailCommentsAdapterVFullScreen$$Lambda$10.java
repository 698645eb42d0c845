/*
 * Observable.Transformer, the type Observable.compose accepts, that rewrites a whole stream rather
 * than single items: call receives the upstream Observable and returns what access$5600 builds
 * from it using the captured adapter and boolean.
 */
package com.dalviza.melribex.feed;


import rx.Observable;

final /* synthetic */ class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$10 implements rx.Observable.Transformer {
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;
    /**
     * Fixed per instance, so two different flag values need two Transformers from lambdaFactory$.
     */
    private final boolean arg$2;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$10(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, boolean z) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
        this.arg$2 = z;
    }

    public static Observable.Transformer lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, boolean z) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$10(melribexDetailCommentsAdapterVFullScreen, z);
    }

    @Override
    public Object call(Object obj) {
        // The raw cast checks no element types here, and an argument that is not an Observable
        // throws ClassCastException.
        return MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.access$5600(this.arg$1, this.arg$2, (Observable) obj);
    }
}
