/*
 * Sends a following-feed duration event with retry set to true, measured from the captured start
 * time. The emitted value is ignored.
 */
package com.dalviza.melribex.api.melribex;


import rx.functions.Action1;

public final /* synthetic */ class MelribexApi$$Lambda$20 implements Action1 {
    private final long arg$1;
    private final String arg$2;

    private MelribexApi$$Lambda$20(long startMs, String strategy) {
        this.arg$1 = startMs;
        this.arg$2 = strategy;
    }

    public static Action1 lambdaFactory$(long startMs, String strategy) {
        return new MelribexApi$$Lambda$20(startMs, strategy);
    }

    @Override
    public final void call(Object obj) {
        // access$5200 reports now minus startMs. For example, a startMs of 1000 and a current time
        // of 1400 report 400 ms under the path suffix strategy.
        MelribexApi.access$5200(this.arg$1, this.arg$2);
    }
}
