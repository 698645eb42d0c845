package com.dalviza.melribex.creation;

import rx.functions.Func1;

/**
 * Lets a tick through only while the captured view has been laid out with a height (access$4000).
 */
final /* synthetic */ class AnimatedBarsView$$Lambda$1 implements Func1 {
    private final AnimatedBarsView arg$1;

    private AnimatedBarsView$$Lambda$1(AnimatedBarsView animatedBarsView) {
        this.arg$1 = animatedBarsView;
    }

    public static Func1 lambdaFactory$(AnimatedBarsView animatedBarsView) {
        return new AnimatedBarsView$$Lambda$1(animatedBarsView);
    }

    @Override
    public final Object call(Object obj) {
        return AnimatedBarsView.access$4000(this.arg$1);
    }
}
