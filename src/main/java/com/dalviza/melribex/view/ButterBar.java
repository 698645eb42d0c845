/*
 * Shows a message bar that slides in from the top and slides out again, and hides itself when
 * tapped. The state field follows the ButterBarState values: animate sets SHOWING or HIDING before
 * it starts an animation, and it hands a ButterBarAnimationListener this view and the direction.
 * showMessage and hide check state so that repeated requests do not restart an animation already
 * in progress.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.DrawableUtils;

public class ButterBar extends LinearLayout implements View.OnClickListener {
	private TextView messageView;
	private Resources resources;
	private boolean dismissOnClick = true;
	/**
	 * Package-private and set to HIDDEN in init; animate moves it to SHOWING or HIDING.
	 */
	int state;
	
	public ButterBar(Context context) {
		super(context);
		init(context);
	}

	public ButterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ButterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		resources = getResources();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_butter_bar, this, true);
		messageView = (TextView)findViewById(R.id.message);
		DrawableUtils.tint(messageView, resources.getColor(android.R.color.black));
		DrawableUtils.setAlpha(messageView, 0.5f);
		// INVISIBLE keeps the bar's layout space, and the HIDDEN state lets the first showMessage
		// run the slide-in.
		setVisibility(View.INVISIBLE);
		state = ButterBarState.HIDDEN;
		setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// A tap during the slide-out is ignored, and animate(false) also returns early when the
		// bar is already HIDDEN.
		if (state != ButterBarState.HIDING && dismissOnClick) {
			animate(false);
		}
		
	}
	private void animate(boolean show) {
		Animation animation;
		
		if (show) {
			// A second show request returns here, so an animation already running is not
			// restarted.
			if (state == ButterBarState.SHOWN || state == ButterBarState.SHOWING) {
				return;
			}
			// The view is made visible before the animation starts so that the slide-in can be
			// seen; the hide branch does not change visibility here.
			setVisibility(View.VISIBLE);
			state = ButterBarState.SHOWING;
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.fg_slide_in_from_top);
		}
		else {
			if (state == ButterBarState.HIDDEN || state == ButterBarState.HIDING) {
				return;
			}
			state = ButterBarState.HIDING;
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.fg_slide_out_from_top);
		}
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new ButterBarAnimationListener(this, show));
		startAnimation(animation);
	}
	
	public final void hide() {
		if (state != ButterBarState.HIDDEN && state != ButterBarState.HIDING) {
			animate(false);
		}
	}
	public final void showMessage(int id) {
		String message = resources.getString(id);
		// The text is replaced even when the bar is already shown, so a new message appears
		// without another slide-in.
		messageView.setText(message);
		if (state != ButterBarState.SHOWN && state != ButterBarState.SHOWING) {
			animate(true);
		}
	}
}
