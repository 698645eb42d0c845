package com.dalviza.melribex.api.melribex;


import rx.functions.Action1;

public final /* synthetic */ class MelribexApi$$Lambda$27 implements Action1 {
    private final MelribexApi arg$1;
    private final String arg$2;

    private MelribexApi$$Lambda$27(MelribexApi api, String melribexId) {
        this.arg$1 = api;
        this.arg$2 = melribexId;
    }

    public static Action1 lambdaFactory$(MelribexApi api, String melribexId) {
        return new MelribexApi$$Lambda$27(api, melribexId);
    }

    @Override
    public final void call(Object obj) {
        // Removes the captured melribex and its feed entries locally; the emitted value is
        // ignored.
        MelribexApi.access$5800(this.arg$1, this.arg$2);
    }
}
