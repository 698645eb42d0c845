/*
 * Provides an image button that loads its show and hide animations, each with its own listener,
 * and tints its image with an optional color attribute. On API 21 and later it records its resting
 * elevation and doubles it while a finger is down. All four constructors pass through
 * applyAttributes, which also handles a null AttributeSet.
 */
package com.dalviza.melribex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.dalviza.melribex.R;
import com.dalviza.melribex.StyleableAttributes;
import com.dalviza.melribex.util.DrawableUtils;

public class FloatingActionButtonView extends ImageButton {
	@TargetApi(21)
	public FloatingActionButtonView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
	    super(context, attrs, defStyle, defStyleRes);
	
		applyAttributes(attrs);
	}
	
	public FloatingActionButtonView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	
	    applyAttributes(attrs);
	}
	
	public FloatingActionButtonView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	
	    applyAttributes(attrs);
	}
	
	public FloatingActionButtonView(Context context) {
	    super(context);
	
	    applyAttributes(null);
	}
	
	/**
	 * Field initializers run after super() returns and before the rest of the constructor, so
	 * applyAttributes sees tintColor as white and restElevation as 0.
	 */
	private boolean enabled = true;
	private boolean animating = false;
	private int tintColor = Color.WHITE;
	private float restElevation = 0f;
	private Animation showAnimation = null;
	private Animation hideAnimation = null;
	
	@TargetApi(21)
	private void applyAttributes(AttributeSet attrs)
	{
		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fg_fab_hide);
		hideAnimation.setAnimationListener(new FabHideListener(this));
		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fg_fab_show);
		showAnimation.setAnimationListener(new FabShowListener(this));
		
		// getElevation exists only from API 21, so below that restElevation stays 0 and the touch
		// handler skips elevation changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			restElevation = getElevation();
		}
		
		if (attrs != null) {
			TypedArray a = getContext().getTheme().obtainStyledAttributes(
					attrs,
					StyleableAttributes.floatingActionButton,
					0, 0);
			
			if (a != null) {
				// Loops only over the attributes set in XML; the tint attribute is the one it
				// reads, and any others are ignored.
				int N = a.getIndexCount();
				for (int i = 0; i < N; i++) {
					int attr = a.getIndex(i);
					switch (attr) {
						case R.styleable.FloatingActionButtonView_fabA_tint:
							tintColor = a.getColor(attr, tintColor);
							break;
					}
				}
				// recycle gives the TypedArray back to the framework, so it must not be read after
				// this call.
				a.recycle();
			}

			// White is the default, so the tint is applied only for another color; setting white
			// explicitly in XML therefore applies no tint.
			if (tintColor != Color.WHITE) {
				Drawable backgroundDrawable = getDrawable();
				// getDrawable returns the button's image content; when no image is set, the color
				// is still read but not applied.
				if (backgroundDrawable != null) {
					DrawableUtils.tint(backgroundDrawable, tintColor);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getActionMasked strips the pointer index, so a down or up from any finger compares equal
		// to these constants.
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// For example, a resting elevation of 6 becomes 12 while pressed, and it is
				// restored on up or cancel.
				setElevation(restElevation * 2f);
			}
		}
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				setElevation(restElevation);
			}
		}
		// The superclass still handles press state and clicks, and its result is returned
		// unchanged.
		return super.onTouchEvent(event);
	}
}
