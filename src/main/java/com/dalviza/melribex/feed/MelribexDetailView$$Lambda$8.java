package com.dalviza.melribex.feed;


/**
 * Forwards the end of a touch on the video to the captured MelribexDetailView.
 */
final /* synthetic */ class MelribexDetailView$$Lambda$8 implements GesturePlayerControlHelper.OnVideoReleaseTouchListener {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$8(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static GesturePlayerControlHelper.OnVideoReleaseTouchListener create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$8(melribexDetailView);
    }

    @Override
    public final boolean onRelease() {
        // The handler's boolean goes straight back to GesturePlayerControlHelper. This listener
        // adds no logic of its own.
        return MelribexDetailView.access$5700(this.arg$1);
    }
}
