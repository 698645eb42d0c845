/*
 * Builds a click listener that remembers one MelribexDetailView and one ShareDestination, and on
 * each click passes that pair to MelribexDetailView.access$8600; the clicked View itself is not
 * forwarded.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.dalviza.melribex.widget.MelribexShareHelper;


final /* synthetic */ class MelribexDetailView$$Lambda$46 implements View.OnClickListener {
    private final MelribexDetailView arg$1;
    /**
     * Fixed per listener, so each destination needs its own listener instance.
     */
    private final MelribexShareHelper.ShareDestination arg$2;

    private MelribexDetailView$$Lambda$46(MelribexDetailView melribexDetailView, MelribexShareHelper.ShareDestination shareDestination) {
        this.arg$1 = melribexDetailView;
        this.arg$2 = shareDestination;
    }

    public static View.OnClickListener create(MelribexDetailView melribexDetailView, MelribexShareHelper.ShareDestination shareDestination) {
        return new MelribexDetailView$$Lambda$46(melribexDetailView, shareDestination);
    }

    @Override
    public final void onClick(View view) {
        MelribexDetailView.access$8600(this.arg$1, this.arg$2);
    }
}
