package com.dalviza.melribex.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	@Override
    public void transformPage(final View page, final float position) {
  	    int pageWidth = page.getWidth();
	    int pageHeight = page.getHeight();

	    // Pages fully off screen on either side are made invisible.
	    if (position < -1) {
	      page.setAlpha(0);
	    } else if (position <= 1) {
	      // Modify the default slide transition to shrink the page as well
	      float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
	      float vertMargin = pageHeight * (1 - scaleFactor) / 2;
	      float horzMargin = pageWidth * (1 - scaleFactor) / 2;
	      if (position < 0) {
	        page.setTranslationX(horzMargin - vertMargin / 2);
	      } else {
	        page.setTranslationX(-horzMargin + vertMargin / 2);
	      }

	      // Scale the page down (between minScale and 1)
	      page.setScaleX(scaleFactor);
	      page.setScaleY(scaleFactor);

	      // Fade the page relative to its size.
	      page.setAlpha(minAlpha +
	          (scaleFactor - minScale) /
	          (1 - minScale) * (1 - minAlpha));
	    } else {
	      // Fade the page out.
	      page.setAlpha(0);
	    }
    }

    private static float minScale = 0.85f;
    private static float minAlpha = 0.5f;
}
