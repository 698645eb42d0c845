package com.dalviza.melribex.feed;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Back-button listener with no arguments. Every press runs access$6400 on the adapter captured
 * when create was called.
 */
final class MelribexDetailViewAdapter$$Lambda$28 implements MelribexDetailView.OnBackButtonPressedListener {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$28(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static MelribexDetailView.OnBackButtonPressedListener create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$28(melribexDetailViewAdapter);
    }

    @Override
    @LambdaForm$Hidden
    public final void onBackPressed() {
        MelribexDetailViewAdapter.access$6400(this.adapter);
    }
}
