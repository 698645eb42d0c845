/*
 * Action bound to a single MelribexDetailView, not to the adapter: each emitted User is passed
 * with that view to access$6000.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.user.User;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$$Lambda$24 implements Action1 {
    private final MelribexDetailView view;

    private MelribexDetailViewAdapter$$Lambda$24(MelribexDetailView melribexDetailView) {
        this.view = melribexDetailView;
    }

    public static Action1 create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$24(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        // A null emission passes the cast and reaches access$6000 as null.
        MelribexDetailViewAdapter.access$6000(this.view, (User) obj);
    }
}
