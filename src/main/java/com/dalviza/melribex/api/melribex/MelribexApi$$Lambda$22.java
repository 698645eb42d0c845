/*
 * Reports how long a recommendation page took, using the captured start time and strategy.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.Page;


import rx.functions.Action1;

public final /* synthetic */ class MelribexApi$$Lambda$22 implements Action1 {
    private final long arg$1;
    private final String arg$2;

    private MelribexApi$$Lambda$22(long startMs, String strategy) {
        this.arg$1 = startMs;
        this.arg$2 = strategy;
    }

    public static Action1 lambdaFactory$(long startMs, String strategy) {
        return new MelribexApi$$Lambda$22(startMs, strategy);
    }

    @Override
    public final void call(Object page) {
        // access$5400 sends the event only when page.items is non-null and non-empty, tagging it
        // with the first item's recommendation request id. A null or empty page sends nothing.
        MelribexApi.access$5400(this.arg$1, this.arg$2, (Page) page);
    }
}
