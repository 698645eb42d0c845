/*
 * Delivers each emitted User, together with the captured fragment, to the static onUserLoaded. The
 * fragment stays strongly referenced for as long as this action is held, and a non-User item
 * throws ClassCastException.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.user.User;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$43 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$43(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$43(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.onUserLoaded(this.arg$1, (User) obj);
    }
}
