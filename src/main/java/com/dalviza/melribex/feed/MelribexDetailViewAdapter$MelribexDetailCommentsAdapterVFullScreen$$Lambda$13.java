/*
 * View.OnClickListener that calls access$5800 with the adapter and the MelribexCommentView
 * captured at factory time whenever it is clicked. The View passed to onClick is not used.
 */
package com.dalviza.melribex.feed;

import android.view.View;


final /* synthetic */ class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$13 implements android.view.View.OnClickListener {
    /**
     * A strong reference, so the adapter stays reachable from any view that keeps this listener
     * attached.
     */
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;
    /**
     * Bound to one MelribexCommentView at creation, so a new listener is needed for each comment
     * row.
     */
    private final MelribexCommentView arg$2;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$13(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, MelribexCommentView melribexCommentView) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
        this.arg$2 = melribexCommentView;
    }

    public static View.OnClickListener lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, MelribexCommentView melribexCommentView) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$13(melribexDetailCommentsAdapterVFullScreen, melribexCommentView);
    }

    @Override
    public void onClick(View view) {
        // Built the same way as the listeners that call access$5700 and access$5900, and only the
        // target method differs. Swapping one factory for another changes which action a click
        // runs.
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.access$5800(this.arg$1, this.arg$2);
    }
}
