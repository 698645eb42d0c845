package com.dalviza.melribex.api.melribex;


import rx.functions.Func1;

/**
 * Lets a melribex through the stream after access$4000 counts the play. The overwrite flag passed
 * on is always false.
 */
public final /* synthetic */ class MelribexApi$$Lambda$1 implements Func1 {
    private final MelribexApi arg$1;
    private final String arg$2;
    private final Melribex arg$3;
    private final boolean arg$4 = false;

    private MelribexApi$$Lambda$1(MelribexApi api, String userId, Melribex melribex) {
        this.arg$1 = api;
        this.arg$2 = userId;
        this.arg$3 = melribex;
    }

    public static Func1 lambdaFactory$(MelribexApi api, String userId, Melribex melribex) {
        return new MelribexApi$$Lambda$1(api, userId, melribex);
    }

    @Override
    public final Object call(Object obj) {
        return MelribexApi.access$4000(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
    }
}
