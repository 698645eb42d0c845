/*
 * Action1 that calls access$7200 with the MelribexDetailView fixed at factory time, once per
 * emission.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$37 implements rx.functions.Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailViewAdapter$$Lambda$37(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$37(melribexDetailView);
    }

    @Override
    public void call(Object obj) {
        // The emitted object is never read or cast, so any value, null included, triggers the same
        // call.
        MelribexDetailViewAdapter.access$7200(this.arg$1);
    }
}
