/*
 * A square-capable view that can size one dimension from the other, then paint a background, an
 * optional cover image inset by padding, and an optional border on top, in that order. The cover
 * image is tracked across the window lifecycle: on detach it is stashed in savedCoverImage and
 * cleared, and on attach it is put back, with a CachedBitmapDrawable cover restored only if its
 * bitmap is still reported valid. Swapping covers through setCoverImage flags the outgoing cached
 * drawable as not displayed and the incoming one as displayed.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.cache.CachedBitmapDrawable;
import com.dalviza.melribex.util.Graphics;

public class SquareView extends View {

	private int borderColor;
	/**
	 * Zero turns the border off in draw; the XML constructors fall back to 1 instead, so only
	 * views built purely in code start without a border.
	 */
	private float borderStrokeWidth = 0;
	private boolean matchWidthToHeight = false;
	private boolean matchHeightToWidth = false;
	private Paint paint = new Paint();
	private Drawable coverImage = null;
	/**
	 * Holds the cover only between onDetachedFromWindow and the next onAttachedToWindow, which
	 * always clears it again.
	 */
	private Drawable savedCoverImage = null;
	private int backgroundColor = Color.WHITE;

	public SquareView(Context context) { super(context); }
	public SquareView(Context context, AttributeSet attrs) { super(context, attrs); readAttributes(attrs); }
	public SquareView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); readAttributes(attrs); }
  
	/**
	 * Called only from the two XML constructors; the recycle in finally returns the TypedArray
	 * even if one of the reads throws.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SquareView, 0, 0);
		try {
			borderColor = arr.getColor(R.styleable.SquareView_squareViewA_borderColor, Color.BLACK);
			borderStrokeWidth = arr.getFloat(R.styleable.SquareView_squareViewB_borderStrokeWidth, 1);
			matchWidthToHeight = arr.getBoolean(R.styleable.SquareView_squareViewC_matchWidthToHeight, false);
			matchHeightToWidth = arr.getBoolean(R.styleable.SquareView_squareViewD_matchHeightToWidth, false);
			coverImage = arr.getDrawable(R.styleable.SquareView_squareViewE_coverImage);
			// reads index 0 again, with white as the fallback
			backgroundColor = arr.getColor(R.styleable.SquareView_squareViewA_borderColor, Color.WHITE);
		} finally {
			arr.recycle();
		}
	}

	/**
	 * Read only inside the matchWidthToHeight branch of onMeasure, so it has no effect on its own.
	 */
	private boolean expandToFillWidth;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Width-from-height is checked first, so if both flags are set the height-from-width rule
		// is ignored.
		if (matchWidthToHeight) {
			int width = getMeasuredHeight();
			if (expandToFillWidth) {
				ViewGroup parent = (ViewGroup) getParent();
				// Grows the width to an equal share of the narrower of screen and parent, e.g.
				// screen 1080, parent 1200, 4 children gives 1080 / 4 = 270; a measured height of
				// 200 yields width 270, a height of 300 keeps 300.
				width = Math.max(Math.min(getResources().getDisplayMetrics().widthPixels, parent.getMeasuredWidth()) / parent.getChildCount(), width); 
			}
			setMeasuredDimension(width, getMeasuredHeight());
		}
		else if (matchHeightToWidth)
		    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(color);
		super.invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);
		
		// The background is drawn again after super.draw so that it sits with explicit bounds of
		// the full view size.
		if (getBackground() != null) {
			Drawable background = getBackground();
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		else if (backgroundColor != Color.WHITE) {
			paint.reset();
			paint.setColor(backgroundColor);
			canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
		}

		// Draw a cover image if present
		if (coverImage != null && (CachedBitmapDrawable.class.isInstance(coverImage) == false || ((CachedBitmapDrawable)coverImage).isBitmapValid())) {

			// Bounds are copied and restored after drawing so the padding inset does not stay on
			// the shared drawable.
			Rect bounds = new Rect(coverImage.getBounds());
			coverImage.setBounds(getPaddingLeft(), getPaddingTop(),
					getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			
			Graphics.draw(canvas, Graphics.prepare(coverImage));
			coverImage.setBounds(bounds);
		}
		
		if (borderStrokeWidth > 0) {
			paint.reset();
			paint.setColor(borderColor);
			paint.setStrokeWidth(borderStrokeWidth);
			paint.setStyle(Paint.Style.STROKE);
			// The rectangle is inset by the stroke width on every side, e.g. width 3 on a 100x100
			// view strokes the rectangle 3,3 to 97,97.
			canvas.drawRect(new Rect((int)borderStrokeWidth, (int)borderStrokeWidth,
									getWidth() - (int)borderStrokeWidth,
									getHeight() - (int)borderStrokeWidth), paint);
		}
	}
	
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		this.invalidate();
	}

	public void setBorderStrokeWidth(float borderWidth) {
		this.borderStrokeWidth = borderWidth;
		this.invalidate();
	}

	public void setMatchWidthToHeight(boolean matchWidthToHeight) {
		this.matchWidthToHeight = matchWidthToHeight;
		this.invalidate();
	}
	
	public void setMatchHeightToWidth(boolean matchHeightToWidth) {
		this.matchHeightToWidth = matchHeightToWidth;
		this.invalidate();
	}
	
	/**
	 * Both the outgoing and incoming drawable get a setDisplayed call when they are
	 * CachedBitmapDrawable instances; null is accepted and simply clears the cover.
	 */
	public void setCoverImage(Drawable coverImage) {

		if (this.coverImage != null && CachedBitmapDrawable.class.isInstance(this.coverImage)) {
			CachedBitmapDrawable.class.cast(this.coverImage).setDisplayed(false);
		}
		
		this.coverImage = coverImage;
		
		if (this.coverImage != null && CachedBitmapDrawable.class.isInstance(this.coverImage)) {
			CachedBitmapDrawable.class.cast(this.coverImage).setDisplayed(true);
		}

		this.invalidate();
	}
	
	/**
	 * Neither invalidates nor requests layout, so the change shows up only at the next measure
	 * pass.
	 */
	public void setExpandToFillWidth(boolean shouldExpandToFillWidth) {
		this.expandToFillWidth = shouldExpandToFillWidth;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// A plain drawable is restored unconditionally; a cached one only when its bitmap is still
		// valid, otherwise the cover stays null.
		if (savedCoverImage != null && CachedBitmapDrawable.class.isInstance(savedCoverImage) == false) {
			setCoverImage(savedCoverImage);
		}
		else if (savedCoverImage != null && CachedBitmapDrawable.class.isInstance(savedCoverImage)) {
			CachedBitmapDrawable image = CachedBitmapDrawable.class.cast(savedCoverImage);
			if (image.isBitmapValid()) {
				setCoverImage(image);
			}
		}
		
		savedCoverImage = null;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Stashing first matters: setCoverImage(null) overwrites coverImage and marks a cached
		// cover as no longer displayed.
		savedCoverImage = coverImage;
		setCoverImage(null);
	}
}
