/*
 * The final step of access$5400: it receives the first item's recommendation request id and sends
 * the recommendation duration event.
 */
package com.dalviza.melribex.api.melribex;

import com.annimon.stream.function.Consumer;


final /* synthetic */ class MelribexApi$$Lambda$32 implements Consumer {
    private final long arg$1;
    private final String arg$2;

    private MelribexApi$$Lambda$32(long startMs, String strategy) {
        this.arg$1 = startMs;
        this.arg$2 = strategy;
    }

    public static Consumer lambdaFactory$(long startMs, String strategy) {
        return new MelribexApi$$Lambda$32(startMs, strategy);
    }

    @Override
    public final void accept(Object requestId) {
        // access$6300 sets cached to true and the request id. For example, a startMs of 1000 and a
        // current time of 1250 give a duration of 250.
        MelribexApi.access$6300(this.arg$1, this.arg$2, (String) requestId);
    }
}
