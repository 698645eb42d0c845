/*
 * Page transformer that fades, shrinks and slides pages right of the current one so they appear
 * stacked beneath it.
 */
package com.dalviza.melribex.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CardTransformer implements ViewPager.PageTransformer {

    private final float scaleFactor;

    public CardTransformer(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position >= 0) {
            int pageWidth = page.getWidth();

            float scaleFactor = (1 - this.scaleFactor * position);

            page.setAlpha(1.f - position);
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Equals -pageWidth * position, cancelling the pager's horizontal offset: width 400 at
            // position 0.5 gives -200, with scale 0.9 when scaleFactor is 0.2.
            float translation = pageWidth * (1 - position) - pageWidth;
            page.setTranslationX(translation);
        }
    }

}
