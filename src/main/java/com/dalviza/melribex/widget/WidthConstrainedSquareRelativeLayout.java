/*
 * RelativeLayout that is always exactly as tall as the width it is offered, which makes it square.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WidthConstrainedSquareRelativeLayout extends RelativeLayout {

    public WidthConstrainedSquareRelativeLayout(Context context) {
        super(context);
    }

    public WidthConstrainedSquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidthConstrainedSquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First pass measures normally; the second pass below overrides its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the offered width, not the measured one: with AT_MOST 300 px the square is 300 x
        // 300 even if the children need less.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        // Layout params are overwritten too, so the parent sees a fixed square size on its next
        // pass; getLayoutParams must not be null here.
        getLayoutParams().height = measuredWidth;
        getLayoutParams().width = measuredWidth;
        // The second pass measures with EXACTLY on both axes, so the layout is the square and
        // children fit inside it.
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }

}
