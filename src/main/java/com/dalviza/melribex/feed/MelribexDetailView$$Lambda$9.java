/*
 * Adapts GesturePlayerControlHelper's double-tap callback to one MelribexDetailView: onDoubleTap
 * receives no view, calls MelribexDetailView.access$5800 with the captured detail view and returns
 * its boolean unchanged.
 */
package com.dalviza.melribex.feed;


/**
 * Forwards a double tap on the video to the captured MelribexDetailView.
 */
final /* synthetic */ class MelribexDetailView$$Lambda$9 implements GesturePlayerControlHelper.OnVideoDoubleTapListener {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$9(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static GesturePlayerControlHelper.OnVideoDoubleTapListener create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$9(melribexDetailView);
    }

    @Override
    public final boolean onDoubleTap() {
        return MelribexDetailView.access$5800(this.arg$1);
    }
}
