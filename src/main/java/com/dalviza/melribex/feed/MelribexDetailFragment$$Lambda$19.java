/*
 * Acts as a Consumer bound to one PosterAssetView and passes each received Drawable to
 * setPosterFromDrawable, so that view's poster is set from whatever drawable arrives.
 */
package com.dalviza.melribex.feed;

import android.graphics.drawable.Drawable;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.view.PosterAssetView;

final class MelribexDetailFragment$$Lambda$19 implements Consumer {
    private final PosterAssetView arg$1;

    private MelribexDetailFragment$$Lambda$19(PosterAssetView posterAssetView) {
        this.arg$1 = posterAssetView;
    }

    /**
     * create returns a new instance each time because each one keeps its own target view.
     */
    public static Consumer create(PosterAssetView posterAssetView) {
        return new MelribexDetailFragment$$Lambda$19(posterAssetView);
    }

    @Override
    public void accept(Object obj) {
        this.arg$1.setPosterFromDrawable((Drawable) obj);
    }
}
