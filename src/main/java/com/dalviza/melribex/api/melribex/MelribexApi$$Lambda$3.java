package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.ApiResponse;


import rx.functions.Func1;

public final /* synthetic */ class MelribexApi$$Lambda$3 implements Func1 {
    private static final MelribexApi$$Lambda$3 instance = new MelribexApi$$Lambda$3();

    private MelribexApi$$Lambda$3() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object response) {
        // Pulls the melribex out of the response's data; the response shape must match
        // MelribexData.
        return MelribexApi.access$4100((ApiResponse) response);
    }
}
