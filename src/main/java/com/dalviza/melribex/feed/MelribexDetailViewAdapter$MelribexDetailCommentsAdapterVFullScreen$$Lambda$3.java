/*
 * Wraps a comments screen as a second click listener with the same behaviour: any click on the
 * view it is set on calls hideComments.
 */
package com.dalviza.melribex.feed;

import android.view.View;


final class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$3 implements View.OnClickListener {
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$3(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
    }

    /**
     * Builds a new listener per call; only the screen reference is captured, so no state is shared
     * between listeners.
     */
    public static View.OnClickListener lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$3(melribexDetailCommentsAdapterVFullScreen);
    }

    @Override
    public final void onClick(View view) {
        // The view argument is not used; only the screen captured at construction is called.
        this.arg$1.hideComments();
    }
}
