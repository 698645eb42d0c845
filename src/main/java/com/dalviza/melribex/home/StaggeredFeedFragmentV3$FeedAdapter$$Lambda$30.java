/*
 * Dialog click listener with no captured state that dismisses the dialog on any button.
 */
package com.dalviza.melribex.home;

import android.content.DialogInterface;


final class StaggeredFeedFragmentV3$FeedAdapter$$Lambda$30 implements DialogInterface.OnClickListener {
    private static final StaggeredFeedFragmentV3$FeedAdapter$$Lambda$30 instance = new StaggeredFeedFragmentV3$FeedAdapter$$Lambda$30();

    private StaggeredFeedFragmentV3$FeedAdapter$$Lambda$30() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so positive, negative and neutral presses all just dismiss.
        dialogInterface.dismiss();
    }
}
