/*
 * Outlines a view's content box, just inside its padding, using the given paint.
 */
package melribex.android.widget.ondraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class PaddingFrame
{
	public static void drawPadding(View v, Canvas canvas, Paint paint) {
		final float l = v.getPaddingLeft();
		final float t = v.getPaddingTop();
		final float r = v.getPaddingRight();
		final float b = v.getPaddingBottom();
		final float w = v.getWidth();
		final float h = v.getHeight();
		
		final float sw = paint.getStrokeWidth();
		if (paint.getStrokeWidth() > 0) {
			// Strokes straddle the rectangle edge, so growing the rectangle by half the width (1
			// for a width of 2) keeps the whole stroke outside the content.
			final float sw_2 = sw/2;
			canvas.drawRect(l - sw_2, t - sw_2, w - r + sw_2, h - b + sw_2, paint);
		}
	}
}
