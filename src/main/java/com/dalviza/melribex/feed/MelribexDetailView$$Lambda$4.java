/*
 * Tap listener that holds no view. onTap() calls the static access$9100 with no arguments, so one
 * shared instance serves every caller.
 */
package com.dalviza.melribex.feed;

final class MelribexDetailView$$Lambda$4 implements GesturePlayerControlHelper.OnVideoTapListener {
    private static final MelribexDetailView$$Lambda$4 instance = new MelribexDetailView$$Lambda$4();

    private MelribexDetailView$$Lambda$4() {
    }

    public static GesturePlayerControlHelper.OnVideoTapListener lambdaFactory$() {
        return instance;
    }

    @Override
    public final void onTap() {
        MelribexDetailView.access$9100();
    }
}
