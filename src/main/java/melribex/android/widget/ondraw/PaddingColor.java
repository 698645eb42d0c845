/*
 * Fills a view's padding band with the given paint as four rectangles in view coordinates.
 */
package melribex.android.widget.ondraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class PaddingColor
{
	public static void drawPadding(View v, Canvas canvas, Paint paint) {
		final float l = v.getPaddingLeft();
		final float t = v.getPaddingTop();
		final float r = v.getPaddingRight();
		final float b = v.getPaddingBottom();
		final float w = v.getWidth();
		final float h = v.getHeight();

		canvas.drawRect(0, 0, l, h, paint);
		// Top and bottom strips span only from l to w-r, so each corner is painted once.
		canvas.drawRect(l, 0, w-r, t, paint);
		canvas.drawRect(w-r, 0, w, h, paint);
		canvas.drawRect(l, h-b, w-r, h, paint);
	}
}
