package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.user.User;


import rx.functions.Action1;

public final /* synthetic */ class MelribexApi$$Lambda$29 implements Action1 {
    private final MelribexApi arg$1;
    private final User arg$2;

    private MelribexApi$$Lambda$29(MelribexApi api, User user) {
        this.arg$1 = api;
        this.arg$2 = user;
    }

    public static Action1 lambdaFactory$(MelribexApi api, User user) {
        return new MelribexApi$$Lambda$29(api, user);
    }

    @Override
    public final void call(Object melribex) {
        // Sets the captured user as creator of each emitted melribex and saves it with overwrite.
        MelribexApi.access$6000(this.arg$1, this.arg$2, (Melribex) melribex);
    }
}
