/*
 * Wraps a comments screen as a click listener that calls hideComments on that screen on every
 * click.
 */
package com.dalviza.melribex.feed;

import android.view.View;


final class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$2 implements View.OnClickListener {
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$2(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
    }

    /**
     * Each call allocates a new listener bound to the given screen, so listeners built for
     * different screens stay independent.
     */
    public static View.OnClickListener lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$2(melribexDetailCommentsAdapterVFullScreen);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored, so one listener can be attached to several views.
        this.arg$1.hideComments();
    }
}
