/*
 * Action passing each emitted string to Log.d under the tag "Fg/DirectMessageApi"; it returns
 * nothing, so as a side step it does not alter the items.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.Log;

import rx.functions.Action1;

final class DirectMessageApi$$Lambda$25 implements Action1 {
    private static final DirectMessageApi$$Lambda$25 instance = new DirectMessageApi$$Lambda$25();

    private DirectMessageApi$$Lambda$25() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final void call(Object message) {
        Log.d("Fg/DirectMessageApi", (String) message);
    }
}
