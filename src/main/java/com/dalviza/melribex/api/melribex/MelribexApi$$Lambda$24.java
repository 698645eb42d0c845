/*
 * A shared Action1 for the notifications stream.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.ApiResponse;


import rx.functions.Action1;

final /* synthetic */ class MelribexApi$$Lambda$24 implements Action1 {
    private static final MelribexApi$$Lambda$24 instance = new MelribexApi$$Lambda$24();

    private MelribexApi$$Lambda$24() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final void call(Object response) {
        // access$5600 stores the response's lastViewed value in Prefs before getNotifications maps
        // the response to a page.
        MelribexApi.access$5600((ApiResponse) response);
    }
}
