/*
 * Action1 that passes each emitted User, together with the MelribexDetailView captured at factory
 * time, to access$7300. No adapter is captured, so only the view and the User reach the call.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.user.User;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$40 implements rx.functions.Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailViewAdapter$$Lambda$40(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$40(melribexDetailView);
    }

    @Override
    public void call(Object obj) {
        // An element that is not a User fails at the cast before access$7300 runs.
        MelribexDetailViewAdapter.access$7300(this.arg$1, (User) obj);
    }
}
