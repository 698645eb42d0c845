package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.user.User;


import rx.functions.Func1;

/**
 * Hands each emitted User to access$7100, together with the captured adapter and
 * MelribexDetailView, and returns its result. The view is fixed when the factory is called.
 */
final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$36 implements rx.functions.Func1 {
    private final MelribexDetailViewAdapter arg$1;
    private final MelribexDetailView arg$2;

    private MelribexDetailViewAdapter$$Lambda$36(MelribexDetailViewAdapter melribexDetailViewAdapter, MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailViewAdapter;
        this.arg$2 = melribexDetailView;
    }

    public static Func1 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter, MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$36(melribexDetailViewAdapter, melribexDetailView);
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailViewAdapter.access$7100(this.arg$1, this.arg$2, (User) obj);
    }
}
