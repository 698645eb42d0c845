/*
 * Action bound to one MelribexDetailView: each emission, whatever its type, triggers access$6800
 * for that view.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$$Lambda$33 implements Action1 {
    private final MelribexDetailView view;

    private MelribexDetailViewAdapter$$Lambda$33(MelribexDetailView melribexDetailView) {
        this.view = melribexDetailView;
    }

    public static Action1 create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$33(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        // obj is not read or cast, so any value, null included, is accepted.
        MelribexDetailViewAdapter.access$6800(this.view);
    }
}
