package com.dalviza.melribex.api.melribex;


import rx.functions.Action1;

public final /* synthetic */ class MelribexApi$$Lambda$9 implements Action1 {
    private final MelribexApi arg$1;

    private MelribexApi$$Lambda$9(MelribexApi api) {
        this.arg$1 = api;
    }

    public static Action1 lambdaFactory$(MelribexApi api) {
        return new MelribexApi$$Lambda$9(api);
    }

    @Override
    public final void call(Object melribex) {
        // Saves the emitted melribex with overwrite, throwing DaoException when nothing was
        // saved.
        MelribexApi.access$4700(this.arg$1, (Melribex) melribex);
    }
}
