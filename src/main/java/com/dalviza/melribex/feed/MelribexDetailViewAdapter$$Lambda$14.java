package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


/**
 * Played listener. The Melribex from the view is passed to access$5400 without a cast, since the
 * interface already types it. Holds the adapter strongly.
 */
final class MelribexDetailViewAdapter$$Lambda$14 implements MelribexDetailView.OnMelribexPlayedListener {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$14(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static MelribexDetailView.OnMelribexPlayedListener create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$14(melribexDetailViewAdapter);
    }

    @Override
    public final void onMelribexPlayed(Melribex melribex) {
        MelribexDetailViewAdapter.access$5400(this.adapter, melribex);
    }
}
