/*
 * Makes a view's content box square during measurement. All sides drop to the smallest current
 * padding, then the difference between width and height becomes extra padding on the longer axis,
 * placed by gravity.
 */
package melribex.android.widget.onmeasure;

import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;

public class PaddingSquare
{
	public static void applySquarePadding(View v, int widthMeasureSpec, int heightMeasureSpec, int gravity) {
		// determine padding size
		final int padding_size = Math.min(v.getPaddingLeft(), Math.min(v.getPaddingTop(), Math.min(v.getPaddingRight(), v.getPaddingBottom())));
		final float w = MeasureSpec.getSize(widthMeasureSpec);
		final float h = MeasureSpec.getSize(heightMeasureSpec);

		// apply padding depending on the aspect ratio
		if (w == h) {
			v.setPadding(padding_size, padding_size, padding_size, padding_size);
		} else if (w > h) {
			// For example, 300x200 gives s=50: centre adds 50 to both left and right, while left
			// gravity puts all 100 on the right.
			final float s = (w - h) / 2;
			switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT:	v.setPadding(padding_size, padding_size, (int)(padding_size + s + s), padding_size); break;
			case Gravity.RIGHT:	v.setPadding((int)(padding_size + s + s), padding_size, padding_size, padding_size); break;
			// Unmatched gravities centre the content; an odd difference such as 301 by 200
			// truncates 50.5 to 50 per side.
			case Gravity.CENTER: default: v.setPadding((int)(padding_size + s), padding_size, (int)(padding_size + s), padding_size); break;
			}
		} else {
			// Tall views mirror this: top gravity moves the whole excess into the bottom padding.
			final float s = (h - w) / 2;
			switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:	v.setPadding(padding_size, padding_size, padding_size, (int)(padding_size + s + s)); break;
			case Gravity.BOTTOM:v.setPadding(padding_size, (int)(padding_size + s + s), padding_size, padding_size); break;
			case Gravity.CENTER_VERTICAL: default: v.setPadding(padding_size, (int)(padding_size + s), padding_size, (int)(padding_size + s)); break;
			}
		}
	}
}
