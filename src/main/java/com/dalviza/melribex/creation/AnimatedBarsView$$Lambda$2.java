package com.dalviza.melribex.creation;

import rx.functions.Action1;

/**
 * Redraws the captured view on each tick, so onDraw moves the bars to the current time.
 */
final /* synthetic */ class AnimatedBarsView$$Lambda$2 implements Action1 {
    private final AnimatedBarsView arg$1;

    private AnimatedBarsView$$Lambda$2(AnimatedBarsView animatedBarsView) {
        this.arg$1 = animatedBarsView;
    }

    public static Action1 lambdaFactory$(AnimatedBarsView animatedBarsView) {
        return new AnimatedBarsView$$Lambda$2(animatedBarsView);
    }

    @Override
    public final void call(Object obj) {
        this.arg$1.invalidate();
    }
}
