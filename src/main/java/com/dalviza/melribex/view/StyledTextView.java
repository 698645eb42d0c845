/*
 * Draws a possibly multi-line string with its own Paint, top-aligned, with an optional faint
 * one-pixel drop shadow and an optional yellow crosshair at the first baseline. When a dimension
 * is not EXACTLY, onMeasure sizes it from measureText. Both methods split the text on newlines and
 * step lines the same way, so the measured height matches what is drawn. The setters only change
 * the paint or fields and call neither invalidate nor requestLayout.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;

public class StyledTextView extends View {


	// Fields

	public final Paint paint = new Paint();
	public boolean dropShadow = true;
	public CharSequence text;
	public int dropShadowColor = 0;
	private boolean hasTickMark = false;
	/**
	 * Reused by onMeasure as measureText's output buffer.
	 */
	private PointF measuredSize = new PointF();

	
	// Constructors

	public StyledTextView(Context context) {
		this(context, null);
	}
	public StyledTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Align.LEFT);
		paint.setAntiAlias(true);
		paint.setTextScaleX(1);
		
		dropShadowColor = MelribexApplication.getAppContext().getResources().getColor(R.color.fg_watermark_shadow);
	}

	
	// Overridden methods

	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text == null || text.length() == 0) {
			return;
		}
		// x is the anchor passed to drawText: 0 for LEFT, the full canvas width for RIGHT and half
		// of it for CENTER, so a 300-pixel canvas puts centered text at 150.
		int x = 0;
		if (paint.getTextAlign() != Align.LEFT) {
			x = canvas.getWidth() / (paint.getTextAlign() == Align.RIGHT ? 1 : 2);
		}

		// Offset the first baseline by the text bounds so the text is top-aligned.
		Rect bounds = new Rect();
		paint.getTextBounds(text.toString(), 0, text.length(), bounds);
		// bounds.top is negative for glyphs above the baseline, so a top of -30 puts the first
		// baseline at y = 30. The bounds cover the whole text, newlines included.
		int y = 0 - bounds.top;

		if (hasTickMark) {
			Paint stroke = new Paint();
			stroke.setStyle(Style.STROKE);
			stroke.setStrokeWidth(2);
			stroke.setColor(Color.YELLOW);
			canvas.drawLine(x - 12, y, x + 12, y, stroke);
			canvas.drawLine(x, y - 12, x, y + 12, stroke);
		}

		FontMetrics fm = paint.getFontMetrics();
		
		for (String line : text.toString().split("\n")) {
			if (dropShadow) {
				TextPaint shadowPaint = new TextPaint(paint);
				shadowPaint.setColor(dropShadowColor);
				// setColor replaced the copied alpha with the shadow color's alpha. Below size 200
				// that alpha is scaled down linearly, e.g. alpha 255 at size 50 gives 255 * 0.25 =
				// 63, so smaller text gets a lighter shadow.
				if (shadowPaint.getTextSize() < 200) {
					shadowPaint.setAlpha((int)(shadowPaint.getAlpha() * (shadowPaint.getTextSize()/200)));
				}
				canvas.drawText(line, x + 1, y + 1, shadowPaint);
			}
			canvas.drawText(line, x, y, paint);
			// fm.top is negative, so each line advances by the font's full top-to-baseline height
			// plus leading, the same step measureText uses.
			y += -fm.top + fm.leading;
		}
	}
	
	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wmode = MeasureSpec.getMode(widthMeasureSpec);
		int hmode = MeasureSpec.getMode(heightMeasureSpec);
		int wsize = MeasureSpec.getSize(widthMeasureSpec);
		int hsize = MeasureSpec.getSize(heightMeasureSpec);
		PointF size = null;

		// EXACTLY keeps the parent's size, AT_MOST caps the text size at the parent's limit, and
		// UNSPECIFIED takes the text size as is.
		if (wmode != MeasureSpec.EXACTLY) {
			size = measureText(measuredSize);
			switch (wmode) {
			case MeasureSpec.AT_MOST:
				wsize = Math.min(wsize, (int)size.x);
				break;
			default:
				wsize = (int)size.x;
			}
		}
		if (hmode != MeasureSpec.EXACTLY) {
			if (size == null) {
				size = measureText(measuredSize);
			}
			switch (hmode) {
			case MeasureSpec.AT_MOST:
				hsize = Math.min(hsize, (int)size.y);
				break;
			default:
				hsize = (int)size.y;
			}
		}
		setMeasuredDimension(wsize,hsize);
	}


	// Measurement

	public final PointF measureText(PointF size) {
		Rect bounds = new Rect();
		FontMetrics fm = paint.getFontMetrics();
		StringBuilder sb = new StringBuilder();

		// Use dots around text so multiple-space strings don't confuse the measure methods
		paint.getTextBounds("..", 0, 2, bounds);
		// Each padded line's width minus this offset leaves only the text's own width, so leading
		// and trailing spaces are counted.
		int offset = bounds.width();

		// The caller's PointF is reset, filled and returned, and null text is measured as one
		// empty line.
		size.set(0, 0);
		float baseline = -fm.top + fm.leading;
		for (String line : (text == null ? "" : text.toString()).split("\n")) {
			line = sb.append(".").append(line).append(".").toString();
			sb.setLength(0);  // clear recycled string builder
			paint.getTextBounds(line, 0, line.length(), bounds);
			size.x = Math.max(size.x, bounds.width() - offset);
			// Every line, even an empty one, adds a full line step. split drops trailing empty
			// strings, so a final newline adds no line.
			size.y += baseline;
		}
		size.y += fm.bottom;  // add empty space below last baseline

		return size;
	}


    // Mutators

    public void setAlign(Align align) {
		paint.setTextAlign(align);
	}

	public void setTextColor(int color) {
		paint.setColor(color);
	}

	public void setTypeface(Typeface tf) {
		paint.setTypeface(tf);
	}

	public void setTextSize(float textSize) {
		this.paint.setTextSize(textSize);
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

    public void setHasTickMark(boolean hasTickMark) {
        this.hasTickMark = hasTickMark;
	}

	public void setDropShadowColor(int dropShadowColor) {
		this.dropShadowColor = dropShadowColor;
	}

	public void setDropShadow(boolean dropShadow) {
		this.dropShadow = dropShadow;
	}
}
