/*
 * Maps an ImageView to the Drawable from getDrawable, as a stateless shared Function; the result
 * is null when the view holds no drawable.
 */
package com.dalviza.melribex.feed;

import android.widget.ImageView;

import com.annimon.stream.function.Function;

final class MelribexDetailFragment$$Lambda$18 implements Function {
    private static final MelribexDetailFragment$$Lambda$18 INSTANCE = new MelribexDetailFragment$$Lambda$18();

    private MelribexDetailFragment$$Lambda$18() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object obj) {
        return ((ImageView) obj).getDrawable();
    }
}
