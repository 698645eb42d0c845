/*
 * View.OnClickListener tied to one adapter and one MelribexCommentView that triggers access$5900
 * on each click.
 */
package com.dalviza.melribex.feed;

import android.view.View;


final /* synthetic */ class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$15 implements android.view.View.OnClickListener {
    /**
     * Holding the adapter strongly keeps it reachable for as long as a view keeps this listener.
     */
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;
    /**
     * Fixed when lambdaFactory$ is called and final, so pointing a row at a different comment view
     * means installing a new listener.
     */
    private final MelribexCommentView arg$2;

    /**
     * Private, so instances come only from lambdaFactory$, which creates a new object on each call
     * instead of sharing one.
     */
    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$15(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, MelribexCommentView melribexCommentView) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
        this.arg$2 = melribexCommentView;
    }

    public static View.OnClickListener lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, MelribexCommentView melribexCommentView) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$15(melribexDetailCommentsAdapterVFullScreen, melribexCommentView);
    }

    @Override
    public void onClick(View view) {
        // The View argument is ignored. access$5900 always receives the adapter and the
        // MelribexCommentView captured at creation.
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.access$5900(this.arg$1, this.arg$2);
    }
}
