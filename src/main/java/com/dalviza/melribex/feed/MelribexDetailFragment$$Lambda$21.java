/*
 * Acts as a Callable that runs the captured fragment's animateIn with a PosterAssetView and a Pair
 * fixed at creation, and returns its result. Nothing runs until call is invoked.
 */
package com.dalviza.melribex.feed;

import android.util.Pair;

import com.dalviza.melribex.view.PosterAssetView;

import java.util.concurrent.Callable;

final class MelribexDetailFragment$$Lambda$21 implements Callable {
    private final MelribexDetailFragment arg$1;
    private final Pair arg$2;
    private final PosterAssetView arg$3;

    /**
     * The parameters arrive view-then-pair and are stored in arg$3 and arg$2, so call still passes
     * the view first and the pair second.
     */
    private MelribexDetailFragment$$Lambda$21(MelribexDetailFragment melribexDetailFragment, PosterAssetView posterAssetView, Pair pair) {
        this.arg$1 = melribexDetailFragment;
        this.arg$3 = posterAssetView;
        this.arg$2 = pair;
    }

    public static Callable create(MelribexDetailFragment melribexDetailFragment, PosterAssetView posterAssetView, Pair pair) {
        return new MelribexDetailFragment$$Lambda$21(melribexDetailFragment, posterAssetView, pair);
    }

    /**
     * Each call repeats animateIn with the same captured view and pair.
     */
    @Override
    public Object call() {
        return this.arg$1.animateIn(this.arg$3, this.arg$2);
    }
}
