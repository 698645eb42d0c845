/*
 * Draws a vertical line across the full height for each entry in values, with 0 at the right edge
 * and maxValue at leftOffset. In the layout editor it draws the sample values 10, 39 and 60
 * against a maximum of 100.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Scale extends View {

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.RED);
		final int scaleWidth = getWidth() - leftOffset;
		paint.setColor(lineColor);
		final float value = isInEditMode() ? 100 : maxValue;
		final float ratio = scaleWidth / value;
		for (final int v : isInEditMode() ? new Integer[] { 10, 39, 60 } : values.toArray(new Integer[0])) {
			// For example, a width of 200 with maxValue 100 gives a ratio of 2, so v = 10 is drawn
			// at x = 180.
			final float x = leftOffset + (value - v) * ratio;
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
	}

	public Scale(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public Scale(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

    private int lineColor = Color.BLACK;
    private int maxValue = 100;
    private int leftOffset = 0;
    private List<Integer> values = new ArrayList<Integer>();
    private Paint paint = new Paint();
}
