/*
 * Serves as GesturePlayerControlHelper's long-press listener for one MelribexDetailView.
 * lambdaFactory$ builds a fresh instance holding that view, and each onLongPress() calls
 * access$5900 on it, passing no gesture data.
 */
package com.dalviza.melribex.feed;

final class MelribexDetailView$$Lambda$10 implements GesturePlayerControlHelper.OnVideoLongPressListener {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$10(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static GesturePlayerControlHelper.OnVideoLongPressListener lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$10(melribexDetailView);
    }

    @Override
    public final void onLongPress() {
        MelribexDetailView.access$5900(this.arg$1);
    }
}
