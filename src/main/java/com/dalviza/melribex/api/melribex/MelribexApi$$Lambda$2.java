/*
 * A shared Func1 that turns an ApiResponse into its success flag as a Boolean.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.ApiResponse;


import rx.functions.Func1;

public final /* synthetic */ class MelribexApi$$Lambda$2 implements Func1 {
    private static final MelribexApi$$Lambda$2 instance = new MelribexApi$$Lambda$2();

    private MelribexApi$$Lambda$2() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object response) {
        // An input that is not an ApiResponse throws ClassCastException here.
        return Boolean.valueOf(((ApiResponse) response).isSuccess());
    }
}
