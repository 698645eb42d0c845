package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.user.User;


import rx.functions.Action1;

public final /* synthetic */ class MelribexApi$$Lambda$28 implements Action1 {
    private final Melribex arg$1;

    private MelribexApi$$Lambda$28(Melribex melribex) {
        this.arg$1 = melribex;
    }

    public static Action1 lambdaFactory$(Melribex melribex) {
        return new MelribexApi$$Lambda$28(melribex);
    }

    @Override
    public final void call(Object user) {
        // Sends a follow event for the emitted user, tagged with the captured melribex.
        MelribexApi.access$5900(this.arg$1, (User) user);
    }
}
