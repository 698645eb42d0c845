/*
 * View.OnClickListener bound to one adapter and one MelribexCommentView. Each click calls
 * MelribexDetailCommentsAdapterVFullScreen.access$5700 with both of them.
 */
package com.dalviza.melribex.feed;

import android.view.View;


final /* synthetic */ class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$12 implements android.view.View.OnClickListener {
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;
    /**
     * Fixed at creation and final, so even if the attached view later shows other data, this
     * listener keeps targeting the same comment view. Pointing a click somewhere else needs a
     * fresh listener from lambdaFactory$.
     */
    private final MelribexCommentView arg$2;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$12(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, MelribexCommentView melribexCommentView) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
        this.arg$2 = melribexCommentView;
    }

    /**
     * Each call builds a new instance, so two calls with the same arguments give two distinct
     * listeners rather than a shared one.
     */
    public static View.OnClickListener lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, MelribexCommentView melribexCommentView) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$12(melribexDetailCommentsAdapterVFullScreen, melribexCommentView);
    }

    @Override
    public void onClick(View view) {
        // The clicked View argument is ignored. access$5700 always acts on the captured
        // MelribexCommentView, not on whatever view was tapped.
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.access$5700(this.arg$1, this.arg$2);
    }
}
